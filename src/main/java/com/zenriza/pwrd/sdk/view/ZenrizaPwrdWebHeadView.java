package com.zenriza.pwrd.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header of the SDK's web pages.
 */
public class ZenrizaPwrdWebHeadView extends ZenrizaPwrdHeadTitleView {

	/**
	 * Needed for inflation from a layout; the header keeps its parent's title handling.
	 */
	public ZenrizaPwrdWebHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
