package com.zenriza.pwrd.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, in the preferences file "ZenriZaPwrdSdk".
 */
public class ZenrizaPwrdSharePreferencUtil {
	private static final String PREFS_NAME = "ZenriZaPwrdSdk";

	public static void savaAvatar(Context context, String avatar) {
		// commit writes to disk before returning, on the calling thread, so the next read sees the
		// value.
		getPreferences(context).edit().putString("avatar", avatar).commit();
	}

	public static String getAvatar(Context context) {
		return getPreferences(context).getString("avatar", "");
	}

	/**
	 * Whether the floating menu shows its activity icon; true unless stored otherwise.
	 */
	public static boolean getActivityState(Context context) {
		return getPreferences(context).getBoolean("activity_state", true);
	}

	private static SharedPreferences getPreferences(Context context) {
		// Every key lives in this one private file, so all methods here see one another's writes.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
