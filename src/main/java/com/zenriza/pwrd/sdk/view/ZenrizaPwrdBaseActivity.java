package com.zenriza.pwrd.sdk.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the SDK's screens: creation runs initData, initView and initAction in that order.
 */
public abstract class ZenrizaPwrdBaseActivity extends Activity {
	protected LoadingView loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		creat(savedInstanceState);
	}

	protected void creat(Bundle savedInstanceState) {
		// Made first, so any init step may show it.
		loadingDialog = new LoadingView(this);
		initData();
		// Runs after initData. initAction comes last because it binds to the views found here.
		initView();
		initAction();
	}

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void initAction();
}
