package com.zenriza.pwrd.sdk.util.bean;

/**
 * The optional fields of a Facebook user's /me answer.
 */
public class FacebookUserBean {
	/**
	 * Each getter gives null when the answer left that field out.
	 */
	private String birthday;
	private String gender;
	private String email;

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getEmail() {
		return email;
	}
}
