/*
 * Holds one activity entry's six text fields behind getters only; nothing in this class assigns
 * them, so each reads null until filled from outside.
 */
package com.zenriza.pwrd.sdk.util.bean;

/**
 * One activity entry from the platform server.
 */
public class ActivityItemBean {
	private String title;
	private String img;
	private String url;
	private String reward;
	private String rewardTitle;
	private String type;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getReward() {
		return reward;
	}

	public String getRewardTitle() {
		return rewardTitle;
	}

	public String getType() {
		return type;
	}
}
