package com.zenriza.pwrd.sdk.util;

/**
 * The signed-in user, shared by the SDK's screens; every field is "" until a sign-in fills it.
 */
public class ZenriZaPwrdUserInfo {
	private static ZenriZaPwrdUserInfo mInstance;

	public String playid = "";
	public String username = "";
	public String gameToken = "";
	public String type = "";
	public String avatar = "";
	public String fbId = "";
	public String fbBirthday = "";
	public String sex = "";
	public String email = "";

	/**
	 * Created on the first call and then shared, so every screen sees the same fields.
	 */
	public static ZenriZaPwrdUserInfo getIntantce() {
		if (mInstance == null) {
			mInstance = new ZenriZaPwrdUserInfo();
		}
		return mInstance;
	}

	public boolean isLogin() {
		// Only playid decides; the other fields may still be "" when this is true.
		return !playid.isEmpty();
	}
}
