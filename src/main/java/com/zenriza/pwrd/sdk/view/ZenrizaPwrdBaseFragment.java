package com.zenriza.pwrd.sdk.view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the SDK's tabs: the view is built by initData, the two initView steps and initAction.
 */
public abstract class ZenrizaPwrdBaseFragment extends Fragment {
	protected Context context;
	private LoadingView loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getActivity is set here, since onCreateView runs only while the fragment is attached.
		context = getActivity();
		loadingDialog = new LoadingView(context);
		initData();
		// The first initView inflates and returns the root; the second finds its children in that
		// root.
		View view = initView(inflater, container, savedInstanceState);
		initView(view);
		initAction();
		return view;
	}

	protected abstract void initData();

	protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void initView(View view);

	protected abstract void initAction();

	/**
	 * Loads the tab's data again.
	 */
	protected abstract void upData();

	/**
	 * Valid only after onCreateView; before it loadingDialog is null.
	 */
	protected void showLoadingDialog() {
		loadingDialog.show();
	}

	protected void hideLoadingDialog() {
		loadingDialog.dismiss();
	}
}
