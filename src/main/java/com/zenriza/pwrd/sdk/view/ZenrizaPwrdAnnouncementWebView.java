/*
 * Shows an announcement page in a full-screen WebView whose address arrives as the "ann_url"
 * intent extra. initData sets the window flags and reads the address. initView inflates the layout
 * and tunes the WebView settings. initAction sets the header title, attaches the clients that
 * route special links and drive the loading dialog, then loads the page. initView uses mContext,
 * which initData sets, so initData must run first.
 */
package com.zenriza.pwrd.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenriza.pwrd.sdk.util.LogUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;

/**
 * @Description：显示公告的WEBVIEW
 */
public class ZenrizaPwrdAnnouncementWebView extends ZenrizaPwrdBaseActivity{
	
	private WebView rootWebView;
	private WebSettings settings;
	private String url;
	private ZenrizaPwrdWebHeadView headView;//WebWiew头部
	private Context mContext;

	@Override
	protected void initData() {
		// The title and fullscreen flags are set before initView calls setContentView, because
		// requestWindowFeature fails once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		url = getIntent().getStringExtra("ann_url");
		mContext = this;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		setContentView(ZenriZaPwrdResourceUtil.getLayoutId(mContext, "zenriza_pwrd_annuncement_web_view"));
		rootWebView = (WebView) findViewById(ZenriZaPwrdResourceUtil.getId(mContext, "webView"));
		headView = (ZenrizaPwrdWebHeadView) findViewById(ZenriZaPwrdResourceUtil.getId(ZenrizaPwrdAnnouncementWebView.this, "headView"));
		settings = rootWebView.getSettings();
		// Text is enlarged to 170 percent only in portrait. setTextZoom exists from API 14 on,
		// which is why there is a version check and a NewApi suppression.
		if(isScreenOriatationPortrait(mContext) && Build.VERSION.SDK_INT >= 14) {
			settings.setTextZoom(170);
		}
		
		settings.setSupportZoom(false);   
		settings.setBuiltInZoomControls(false);//设置内置缩放控件
		settings.setLoadWithOverviewMode(true);//设置缩放内容填充屏幕
		settings.setUseWideViewPort(true);  //打开页面时， 自适应屏幕
		settings.setLoadsImagesAutomatically(true); //设置图片自动加载
		// Opaque white, which the alpha applied below makes slightly translucent.
		rootWebView.setBackgroundColor(0xFFFFFFFF);//设置webView的背景色
		// An alpha of 240 out of 255 leaves the background about 94 percent opaque.
		rootWebView.getBackground().setAlpha(240);// 设置背景色透明度
		rootWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  //取消滚动条白边效果
	}

	@Override
	protected void initAction() {
		headView.setCenterText(getString(ZenriZaPwrdResourceUtil.getStringId(ZenrizaPwrdAnnouncementWebView.this, "announcement_title")));

		rootWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {//判断想不想在自己的应用里打开 
				// A link with both "sdk_action=yes" and "openInWebView=no" goes to an outside app
				// through ACTION_VIEW and returns true, so the WebView does not load it. A link
				// with only "sdk_action=yes" returns false and loads in place. Any other link gets
				// the default WebViewClient answer. The url parameter here shadows the field of
				// the same name.
				boolean jumpFlag = false;
				
				if(url.contains("sdk_action=yes")) {
					if(url.contains("openInWebView=no")){
						Uri uri = Uri.parse(url);
						Intent it  = new Intent(Intent.ACTION_VIEW,uri );
						mContext.startActivity(it);
						jumpFlag = true;
					}
				} else {
					jumpFlag = super.shouldOverrideUrlLoading(view, url);
				}
				return jumpFlag;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {//开始加载页面
			}

			@Override
			public void onPageFinished(WebView view, String url) {//页面加载完毕
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
			}
			
		});
		
		// The base activity's loading dialog is shown at progress 0 and hidden at 100, and the page
		// is unclickable while it shows.
		rootWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the exact values 0 and 100 change the dialog; any progress in between
				// leaves it as it is.
				if(newProgress == 100) {
					if(loadingDialog != null && loadingDialog.isShowing()) {
						rootWebView.setClickable(true);
						loadingDialog.dismiss();
					}
				} else if(newProgress == 0){
					if(loadingDialog != null && !loadingDialog.isShowing()) {
						rootWebView.setClickable(false);
						loadingDialog.show();
					}
				}
				
				super.onProgressChanged(view, newProgress);
			}
		});
		
		rootWebView.loadUrl(url);
		LogUtil.debugLog("url = " + url);
	}
	
	/**
	 * 判断屏幕是否是竖屏
	 */
	public static boolean isScreenOriatationPortrait(Context c) {  
		// Returns false for landscape and also for an undefined orientation.
		return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

}
