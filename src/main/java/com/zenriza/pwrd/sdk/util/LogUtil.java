package com.zenriza.pwrd.sdk.util;

import android.util.Log;

/**
 * The SDK's debug log, under one tag.
 */
public class LogUtil {
	private static final String TAG = "ZenriZaPwrdSdk";

	/**
	 * Logged at debug level; filter logcat by TAG to see every line.
	 */
	public static void debugLog(String msg) {
		Log.d(TAG, msg);
	}
}
