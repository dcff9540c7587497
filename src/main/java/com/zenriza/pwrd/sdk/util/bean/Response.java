/*
 * Holds the platform server's reply behind getters only, with top and list carrying
 * ActivityItemBean entries; the tests' reply bodies use code "0" alongside title, secondTitle,
 * description, link, img or text.
 */
package com.zenriza.pwrd.sdk.util.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform server's answer; each call fills the fields it needs.
 */
public class Response {
	private String code;
	private ActivityItemBean top;
	/**
	 * Starts as an empty ArrayList, so until something replaces it getList() returns an empty list
	 * rather than null.
	 */
	private List<ActivityItemBean> list = new ArrayList<ActivityItemBean>();
	private String beginTime;
	private String count;
	private String title;
	private String secondTitle;
	private String description;
	private String link;
	private String img;
	private String text;
	private String avatar;

	public String getCode() {
		return code;
	}

	public ActivityItemBean getTop() {
		return top;
	}

	public List<ActivityItemBean> getList() {
		return list;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getCount() {
		return count;
	}

	public String getTitle() {
		return title;
	}

	public String getSecondTitle() {
		return secondTitle;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getImg() {
		return img;
	}

	public String getText() {
		return text;
	}

	public String getAvatar() {
		return avatar;
	}
}
