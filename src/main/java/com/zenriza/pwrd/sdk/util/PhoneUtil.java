/*
 * Reads orientation, screen size in pixels, density scaling and API level from the context's
 * resources and the build.
 */
package com.zenriza.pwrd.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * The device's screen and system figures.
 */
public class PhoneUtil {

	/**
	 * True in landscape.
	 */
	public static boolean isScreenChange(Context context) {
		// Only landscape gives true; portrait and an undefined orientation both give false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
