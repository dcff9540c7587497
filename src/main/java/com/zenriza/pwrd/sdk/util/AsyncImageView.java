package com.zenriza.pwrd.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that loads its picture from an address through ImageLoader.
 */
public class AsyncImageView extends ImageView {

	/**
	 * The two-argument constructor lets the view be inflated from a layout.
	 */
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * defaultRes shows while loading and when the address is empty or fails.
	 */
	public void setUrl(String url, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
				.build();
		// ImageLoader must be initialised before this runs; ZenrizaPwrdActivityView does so in
		// initData.
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
