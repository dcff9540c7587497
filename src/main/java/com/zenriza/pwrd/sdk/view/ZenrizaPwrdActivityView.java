/*
 * Runs inside the base activity's creation order: initData sets up ImageLoader, initView sets the
 * layout found by name and finds three tabs, and initAction wires their clicks and opens the first
 * tab. Every tab click builds a new fragment, marks only that tab selected and swaps the fragment
 * into fragment_layout.
 */
package com.zenriza.pwrd.sdk.view;

import android.app.Fragment;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;

/**
 * The activity screen: three tabs, each showing its own fragment in one place.
 */
public class ZenrizaPwrdActivityView extends ZenrizaPwrdBaseActivity implements View.OnClickListener {
	private View tabActivity;
	private View tabMore;
	private View tabMy;

	@Override
	protected void initData() {
		// The tabs load their pictures through ImageLoader, which is set up once per process.
		if (!ImageLoader.getInstance().isInited()) {
			// Built from the application context, so the process-wide loader keeps no reference to
			// this activity.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	@Override
	protected void initView() {
		setContentView(ZenriZaPwrdResourceUtil.getLayoutId(this, "zenriza_pwrd_activity_view"));
		tabActivity = findViewById(ZenriZaPwrdResourceUtil.getId(this, "tab_activity"));
		tabMore = findViewById(ZenriZaPwrdResourceUtil.getId(this, "tab_more"));
		tabMy = findViewById(ZenriZaPwrdResourceUtil.getId(this, "tab_my"));
	}

	@Override
	protected void initAction() {
		tabActivity.setOnClickListener(this);
		tabMore.setOnClickListener(this);
		tabMy.setOnClickListener(this);
		// Opens the activity tab at once, so the screen never shows without a fragment.
		onClick(tabActivity);
	}

	@Override
	public void onClick(View v) {
		Fragment fragment;
		if (v == tabMore) {
			fragment = new ZenrizaPwrdMoreFragment();
		} else if (v == tabMy) {
			fragment = new ZenrizaPwrdMyFragment();
		} else {
			// Any other view, tabActivity included, falls back to the activity fragment.
			fragment = new ZenrizaPwrdActivityFragment();
		}
		tabActivity.setSelected(v == tabActivity);
		tabMore.setSelected(v == tabMore);
		tabMy.setSelected(v == tabMy);
		// replace drops the tab shown before, and a fresh instance is made per click, so a tab
		// keeps no state across switches.
		getFragmentManager().beginTransaction()
				.replace(ZenriZaPwrdResourceUtil.getId(this, "fragment_layout"), fragment).commit();
	}
}
