/*
 * Shows an announcement page made of one top banner and up to two more entries. The entries appear
 * as text lines in landscape and as images in portrait. initData records the orientation, initView
 * binds the views and image options, and initAction wires the click listeners for that orientation
 * before calling upData. upData fetches the list through ZenriZaPwrdNetWorkRoute, fills the views,
 * and stores each entry's URL, prefixed with the platform URL, in topUrl, firstUrl or endUrl for
 * the listeners to open. A failed request or a non-zero code replaces the content with the error
 * layout.
 */
package com.zenriza.pwrd.sdk.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.AsyncImageView;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdNetWorkRoute;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;
import com.zenriza.pwrd.sdk.util.bean.Response;

public class ZenrizaPwrdActivityFragment extends ZenrizaPwrdBaseFragment {
	private View mainLayout;
	private ImageView bottom_image;
	private TextView end;
	private TextView first;
	private ImageView center_image;
	private ImageView image;
	private View error_layout;
	private TextView errorText;
	/**
	 * Shared by every ImageLoader call in this class: it caches in memory and on disk, rounds
	 * corners by 10, and shows the same background drawable while loading and on failure.
	 */
	protected DisplayImageOptions avatarOptions;
	/**
	 * True only in landscape; set when initData runs and used to pick which views get click
	 * listeners.
	 */
	private boolean isScreen;
	/**
	 * These start empty, so a tap before data arrives opens the announcement view with an empty
	 * ann_url rather than null.
	 */
	private String topUrl = "";
	private String firstUrl = "";
	private String endUrl = "";

	@Override
	protected void initData() {
		isScreen = isScreenChange();
	}

	@Override
	protected void initView(View view) {
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnFail(ZenriZaPwrdResourceUtil.getDrawableId(context, "iwplay_activity_top_image_bg"))
				.showImageOnLoading(ZenriZaPwrdResourceUtil.getDrawableId(context, "iwplay_activity_top_image_bg"))
				.build();
		// The casts require these layout views to be AsyncImageView instances; any other type
		// throws ClassCastException here.
		image = (AsyncImageView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "top_image"));
		first = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "frist_text"));
		end = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "end_text"));
		error_layout = view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "error_layout"));
		mainLayout = view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "activity_layout"));
		center_image = (AsyncImageView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "center_image"));
		bottom_image = (AsyncImageView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "bottom_image"));
		errorText = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context, "error_text"));
	}

	@Override
	protected void initAction() {
		// The content stays hidden until upData gets a successful response and netStatus(true)
		// shows it.
		mainLayout.setVisibility(View.GONE);
		if (isScreen) {
			initLanAction();
		} else {
			initPortrait();
		}
		upData();
	}

	/**
	 * Landscape uses the top image and the two text lines as links, while portrait uses the top
	 * image and the center and bottom images. The URL fields are read at click time, so each
	 * listener opens the value that upData stored last.
	 */
	private void initLanAction() {
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ZenrizaPwrdAnnouncementWebView.class);
				intent.putExtra("ann_url", topUrl);
				startActivity(intent);
			}
		});
		first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ZenrizaPwrdAnnouncementWebView.class);
				intent.putExtra("ann_url", firstUrl);
				startActivity(intent);
			}
		});
		end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ZenrizaPwrdAnnouncementWebView.class);
				intent.putExtra("ann_url", endUrl);
				startActivity(intent);
			}
		});
	}

	private void initPortrait() {
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ZenrizaPwrdAnnouncementWebView.class);
				intent.putExtra("ann_url", topUrl);
				startActivity(intent);
			}
		});
		center_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ZenrizaPwrdAnnouncementWebView.class);
				intent.putExtra("ann_url", firstUrl);
				startActivity(intent);
			}
		});
		bottom_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ZenrizaPwrdAnnouncementWebView.class);
				intent.putExtra("ann_url", endUrl);
				startActivity(intent);
			}
		});
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ZenriZaPwrdResourceUtil.getLayoutId(context, "zenriza_pwrd_activity_fragment"), container, false);
	}

	/**
	 * Switches between the content and the error layout; after each call exactly one of the two is
	 * visible.
	 */
	private void netStatus(boolean status) {
		if (status) {
			mainLayout.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
		} else {
			mainLayout.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any orientation other than landscape, including square or undefined, returns false and is
	 * treated as portrait.
	 */
	public boolean isScreenChange() {
		Configuration mConfiguration = getResources()
				.getConfiguration(); 
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	@Override
	protected void upData() {
		showLoadingDialog();
		ZenriZaPwrdNetWorkRoute.getInstance().getTopList(context, new ZenriZaPwrdCallBack.ZenriZaPwrdAuCallBack() {
			
			@Override
			public void result(Response response) {
				hideLoadingDialog();
				if (response != null) {
					// The code is converted to an int, and only 0 is handled as success; any other
					// value shows the error layout.
					int code = Integer.valueOf(response.getCode()).intValue();
					if (code == 0) {
						netStatus(true);
						if (response.getTop() != null) {
							ImageLoader.getInstance().displayImage(response.getTop().getImg(), image, avatarOptions);
							topUrl = RITAIPWRDPlatform.getInstance().URL + response.getTop().getUrl();
						} else {
							// A successful reply without a top entry still shows the error layout
							// with a no-record message, but the list below is processed anyway.
							errorText.setText(ZenriZaPwrdResourceUtil.getStringId(context, "au_no_record"));
							netStatus(false);
						}
						// The orientation is queried again here instead of reading isScreen, so
						// the views that get filled match the current configuration.
						if (isScreenChange()) {
							// A text without an item to show is hidden.
							if (response.getList().size() == 0) {
								first.setVisibility(View.GONE);
							}
							if (response.getList().size() < 2) {
								end.setVisibility(View.GONE);
							}
							// Index 0 fills the first slot and every later index writes the second
							// slot. With three items, the third item's title and URL replace the
							// second's. With one item, only the first slot is set.
							for (int i = 0; i < response.getList().size(); i++) {
								if (i == 0) {
									first.setText(response.getList().get(i).getTitle());
									firstUrl = RITAIPWRDPlatform.getInstance().URL + response.getList().get(i).getUrl();
								} else {
									end.setText(response.getList().get(i).getTitle());
									endUrl = RITAIPWRDPlatform.getInstance().URL + response.getList().get(i).getUrl();
								}	
							}
						} else {
							if (response.getList().size() == 0) {
								center_image.setVisibility(View.GONE);
							}
							if (response.getList().size() < 2) {
								bottom_image.setVisibility(View.GONE);
							}
							for (int i = 0; i < response.getList().size(); i++) {
								if (i == 0) {
									ImageLoader.getInstance().displayImage(response.getList().get(i).getImg(), center_image, avatarOptions);
									firstUrl = RITAIPWRDPlatform.getInstance().URL + response.getList().get(i).getUrl();
								} else {
									ImageLoader.getInstance().displayImage(response.getList().get(i).getImg(), bottom_image, avatarOptions);
									endUrl = RITAIPWRDPlatform.getInstance().URL + response.getList().get(i).getUrl();
								}	
							}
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
