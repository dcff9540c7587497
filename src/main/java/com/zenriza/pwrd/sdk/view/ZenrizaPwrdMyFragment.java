/*
 * Shows the user's name, avatar, a summary line and the list of the user's activity entries.
 * initAction chooses the avatar source by user type; for types "au" and "fb" it calls upData.
 * upData fetches entries with getMyActivitys and builds one row view per entry. For "au", the user
 * info is fetched first and the list only after that call returns. The main scroll area stays
 * hidden until a successful response; a failure or null response shows the error panel.
 */
package com.zenriza.pwrd.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.AsyncImageView;
import com.zenriza.pwrd.sdk.util.LogUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdNetWorkRoute;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdUserInfo;
import com.zenriza.pwrd.sdk.util.ZenrizaPwrdSharePreferencUtil;
import com.zenriza.pwrd.sdk.util.bean.ActivityItemBean;
import com.zenriza.pwrd.sdk.util.bean.Response;

import java.util.List;

/**
 * @Description：My activity 界面
 */

public class ZenrizaPwrdMyFragment extends ZenrizaPwrdBaseFragment{
	
	/**
	 * date shows the username, and beginTime shows the summary line.
	 */
	private TextView date;
	private TextView count;
	private TextView beginTime;
	private AsyncImageView avatar;
	private LinearLayout item_layout;
	private View error_layout;
	private View mainLayout;
	private TextView errorText;

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView(View view) {
		date = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "date"));
		count = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "count"));
		beginTime = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "begin_time"));
		item_layout = (LinearLayout) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "item_layout"));
		error_layout = view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "error_layout"));
		mainLayout = view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "scroll"));
		avatar = (AsyncImageView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "avatar"));
		errorText = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "error_text"));
	}

	@Override
	protected void initAction() {
		LogUtil.debugLog("=initAction USER_TYPE_GE= " + ZenriZaPwrdUserInfo.getIntantce().type);
		// The "au" callback ignores its response. It sets the avatar from the singleton's current
		// value, hides the dialog and then loads the list.
		if(ZenriZaPwrdUserInfo.getIntantce().type.equals("au")) {
			showLoadingDialog();
			mainLayout.setVisibility(View.GONE);
			ZenriZaPwrdNetWorkRoute.getInstance().auGetUserInfo(context, new ZenriZaPwrdCallBack.ZenriZaPwrdAuCallBack() {
				
				@Override
				public void result(Response response) {
					avatar.setUrl(ZenriZaPwrdUserInfo.getIntantce().avatar, 
							ZenriZaPwrdResourceUtil.getDrawableId(context, ""));
					hideLoadingDialog();
					upData();
				}
			});
		} else if(ZenriZaPwrdUserInfo.getIntantce().type.equals("fb")) {
			// For "fb", the avatar comes from the value saved in preferences.
			avatar.setUrl(ZenrizaPwrdSharePreferencUtil.getAvatar(context), 
					ZenriZaPwrdResourceUtil.getDrawableId(context, ""));
			mainLayout.setVisibility(View.GONE);
			upData();
		} else {
			// Any other type, including "ge", shows a local image and the error text. This branch
			// neither hides the main area nor requests the list.
			avatar.setImageResource(
					ZenriZaPwrdResourceUtil.getDrawableId(context, ""));
			errorText.setVisibility(View.VISIBLE);
		}
		
		date.setText(ZenriZaPwrdUserInfo.getIntantce().username);
		
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ZenriZaPwrdResourceUtil.getLayoutId(
				context, "zenriza_pwrd_my_activity"), container, false);
		return view;
	}
	
	private void addListDate(List<ActivityItemBean> list) {
		// Old rows are removed first so a repeated upData does not add duplicates. An empty list
		// only makes the error text visible.
		item_layout.removeAllViews();
		if(list.size() == 0) {
			errorText.setVisibility(View.VISIBLE);
		} else {
			for(int i = 0 ; i < list.size() ; i++) {
				ZenrizaPwrdActivityItem view = new ZenrizaPwrdActivityItem(context);
				view.setData(list.get(i));
				// Rows alternate backgrounds: index 0 uses activity_null_bg, index 1 uses
				// activity_item_bg, and index 2 uses activity_null_bg again.
				if(i % 2 == 1) {
					view.setBackgroundColor(context.getResources().getColor(
							ZenriZaPwrdResourceUtil.getColorId(context, "activity_item_bg")));
				} else {
					view.setBackgroundColor(context.getResources().getColor(
							ZenriZaPwrdResourceUtil.getColorId(context, "activity_null_bg")));
				}
				// The URL is copied into a final local so that each row's listener opens its own
				// entry.
				final String url = list.get(i).getUrl();
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ZenrizaPwrdAnnouncementWebView.class);
						intent.putExtra("ann_url", RITAIPWRDPlatform.getInstance().URL + url);
						ZenrizaPwrdMyFragment.this.startActivity(intent); 
					}
					
				});
				
				item_layout.addView(view);
			}
		}
	}
	
	private void netStatus(boolean hasNet) {
		if(hasNet) {
			mainLayout.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
		} else {
			mainLayout.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void upData() {
		LogUtil.debugLog("=USER_TYPE_GE= " + ZenriZaPwrdUserInfo.getIntantce().type);
		// Returns at once for type "ge", so no dialog is shown and no request is made, whoever
		// calls this.
		if(ZenriZaPwrdUserInfo.getIntantce().type.equals("ge")) {
			return;
		}
		showLoadingDialog();
		ZenriZaPwrdNetWorkRoute.getInstance().getMyActivitys(context, new ZenriZaPwrdCallBack.ZenriZaPwrdAuCallBack() {
			
			@Override
			public void result(Response response) {
				hideLoadingDialog();
				if(response != null) {
					// Code 0 shows the main area before the summary and rows are filled in; any
					// other code, or a null response, shows the error panel.
					if(Integer.valueOf(response.getCode()) == 0) {
						netStatus(true);
						// The summary is built from beginTime, the activity_gift_count text, the
						// count and the activity_gift_num text, in that order, with no separators
						// added.
						beginTime.setText(new StringBuilder(String.valueOf(response.getBeginTime())).append(
								context.getString(
										ZenriZaPwrdResourceUtil.getStringId(context, "activity_gift_count"))).append(
										response.getCount()).append(context.getString(
												ZenriZaPwrdResourceUtil.getStringId(context, "activity_gift_num"))).toString());
						addListDate(response.getList());
					} else {
						netStatus(false);
					}
					
				} else {
					netStatus(false);
				}
				
			}
		});
	}
	
}
