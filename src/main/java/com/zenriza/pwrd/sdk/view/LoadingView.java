package com.zenriza.pwrd.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The dialog shown while the SDK waits for an answer.
 */
public class LoadingView extends Dialog {

	public LoadingView(Context context) {
		super(context);
		// The title must be dropped before content is set, because Android refuses a feature
		// request after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
