/*
 * Inflates a row with two text views and fills them from an ActivityItemBean. One view shows the
 * reward, and the other shows a sentence built from the current user's name and the bean's type.
 */
package com.zenriza.pwrd.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdUserInfo;
import com.zenriza.pwrd.sdk.util.bean.ActivityItemBean;

public class ZenrizaPwrdActivityItem extends LinearLayout {
	private TextView date;
	private TextView title;
	private Activity mContext;
	private ZenriZaPwrdUserInfo user;

	public ZenrizaPwrdActivityItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		user=ZenriZaPwrdUserInfo.getIntantce();
	}

	public ZenrizaPwrdActivityItem(Context context) {
		super(context);
		initView(context);
		user=ZenriZaPwrdUserInfo.getIntantce();
	}

	private void initView(Context context) {
		// The cast requires an Activity context; building this view with any other kind of context
		// throws ClassCastException here.
		mContext = (Activity) context;
		LayoutInflater.from(context).inflate(ZenriZaPwrdResourceUtil.getLayoutId(context, "zenriza_pwrd_activity_item"), this, true);
		date = (TextView) findViewById(ZenriZaPwrdResourceUtil.getId(context, "titie_end"));
		title = (TextView) findViewById(ZenriZaPwrdResourceUtil.getId(context, "titie"));
	}

	public void setData(ActivityItemBean data) {
		date.setText(data.getReward());
		// username is read from the user object when setData runs, not when the view is built.
		title.setText(user.username +" 通过 "+ data.getType() + " 刚刚获得了 ");
	}

}
