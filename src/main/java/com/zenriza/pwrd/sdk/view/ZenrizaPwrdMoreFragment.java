/*
 * Fetches a list of entries through the network route's getMoreList and shows them in a ListView.
 * It switches to an error panel when the request fails or returns nothing. Tapping a row opens the
 * announcement WebView at the platform base URL joined with that row's path.
 */
package com.zenriza.pwrd.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdNetWorkRoute;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;
import com.zenriza.pwrd.sdk.util.bean.Response;
import com.zenriza.pwrd.sdk.view.adapter.ActivityMoreListAdapter;

/**
 * @Description：more 界面
 */

public class ZenrizaPwrdMoreFragment extends ZenrizaPwrdBaseFragment{
	
	private ListView list_view;
	private ActivityMoreListAdapter adapter;
	
	private View error_layout;
	private TextView errorText;

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView(View view) {
		list_view = (ListView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "list_view"));
		adapter = new ActivityMoreListAdapter(context);
		list_view.setAdapter(adapter);
		
		error_layout = view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "error_layout"));
		errorText = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "error_text"));
	}

	@Override
	protected void initAction() {
		// The list stays hidden until the first response decides whether the list or the error
		// panel is shown.
		list_view.setVisibility(View.GONE);
		upData();
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Relies on each row's tag being the adapter's ViewHolder. The row's path is
				// appended directly to the platform URL, so a path "/a/1" opens URL + "/a/1".
				ActivityMoreListAdapter.ViewHolder holder = (ActivityMoreListAdapter.ViewHolder) view.getTag();
				Intent intent = new Intent(context, ZenrizaPwrdAnnouncementWebView.class);
				intent.putExtra("ann_url", RITAIPWRDPlatform.getInstance().URL + holder.data.getUrl());
				ZenrizaPwrdMoreFragment.this.startActivity(intent);
			}
			
		});
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ZenriZaPwrdResourceUtil.getLayoutId(
				context, "zenriza_pwrd_more_fragment"), container, false);
		return view;
	}
	
	private void netStatus(boolean hasNet) {
		if(hasNet) {
			list_view.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
		} else {
			list_view.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void upData() {
		showLoadingDialog();
		ZenriZaPwrdNetWorkRoute.getInstance().getMoreList(context, new ZenriZaPwrdCallBack.ZenriZaPwrdAuCallBack() {
			
			@Override
			public void result(Response response) {
				hideLoadingDialog();
				if(response != null) {
					// Code 0 counts as success: the list is shown and refreshed. If the adapter
					// then has no rows, the error panel shows the no-record text instead. Any
					// other code, or a null response, shows the error panel with its current text.
					if(Integer.valueOf(response.getCode()) == 0) {
						netStatus(true);
						adapter.refresh(response.getList());
						if(adapter.getCount() == 0) {
							errorText.setText(ZenriZaPwrdResourceUtil.getStringId(context, "au_no_record"));
							netStatus(false);
						}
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
