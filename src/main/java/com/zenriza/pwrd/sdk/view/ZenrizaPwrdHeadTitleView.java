package com.zenriza.pwrd.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A screen's header, with its title in the middle.
 */
public class ZenrizaPwrdHeadTitleView extends TextView {

	public ZenrizaPwrdHeadTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view's whole text is the title, so this replaces any text from the layout.
	 */
	public void setCenterText(String text) {
		setText(text);
	}
}
