/*
 * Runs one Facebook or payment action in a blank full-screen activity, chosen by the int extra
 * "facebook_type". onCreate first calls fbCreate on the platform, then registers a close receiver,
 * then dispatches the action. Each action's callback forwards its result to the matching listener
 * held on the RITAIPWRDPlatform singleton and then finishes this activity. Results that arrive
 * through onActivityResult go to the platform first and also end the activity. onResume and onStop
 * pass the lifecycle on to the platform, and a broadcast of type 10016 closes the screen early.
 */
package com.zenriza.pwrd.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.LogUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack;

public class FacebookInterfaceView extends Activity {

	/**
	 * Action code read from the launching intent; it is 0 when the extra is missing, and 0 matches
	 * no case in doFacebookAction.
	 */
	private int type;
	/**
	 * Kept so that onDestroy unregisters exactly the instance registered in addBroadcastReceiver.
	 */
	private ZenriZaBroadcastReceiver zenriZaBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout view = new LinearLayout(this);
		setContentView(view);
		// fbCreate runs before doFacebookAction, so whatever it prepares from savedInstanceState
		// is in place when the chosen action starts.
		RITAIPWRDPlatform.getInstance().fbCreate(savedInstanceState, this);
		type = getIntent().getIntExtra("facebook_type", 0);
		LogUtil.debugLog("-----start facebook interface--------");
		LogUtil.debugLog("----- facebook interface type--------" + type);
		// Registered before the action is dispatched, so a close broadcast sent while the action
		// is running is still received.
		addBroadcastReceiver();
		doFacebookAction(type);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RITAIPWRDPlatform.getInstance().resumeToken(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debugLog("------onDestroy-------");
		if (zenriZaBroadcastReceiver != null) {
			unregisterReceiver(zenriZaBroadcastReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The platform gets the result first, and the default handling runs only when the platform
		// reports it as not consumed. The activity finishes either way.
		if (!RITAIPWRDPlatform.getInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		finish();
	}

	/**
	 * Maps codes 101000 to 101007 to one platform call each; any other code starts nothing and
	 * leaves the activity open. Every callback forwards to the singleton's listener only when that
	 * listener is non-null, then finishes, so a missing listener drops the result but still closes
	 * the screen.
	 */
	private void doFacebookAction(int type) {
		switch (type) {
		case 101000:
			// login
			RITAIPWRDPlatform.getInstance().facebookLogin(this, new RITAIPWRDPlatform.FBLoginListener() {

				@Override
				public void fbLoginCallBack() {
					if (RITAIPWRDPlatform.getInstance().fbLoginListener != null) {
						RITAIPWRDPlatform.getInstance().fbLoginListener.fbLoginCallBack();
					}
					finish();
				}
			});
			break;
		case 101001:
			// share text
			RITAIPWRDPlatform.getInstance().facebookShareText(this, getIntent().getStringExtra("text"), getIntent().getStringExtra("url"), new RITAIPWRDPlatform.FBShareTextCallBackListener() {
				
				@Override
				public void onError(Exception error, Bundle data) {
					if (RITAIPWRDPlatform.getInstance().fbshareTextListener != null) {
						RITAIPWRDPlatform.getInstance().fbshareTextListener.onError(error, data);
					}
					finish();
				}
				
				@Override
				public void onComplete(Bundle data, Response response) {
					if (RITAIPWRDPlatform.getInstance().fbshareTextListener != null) {
						RITAIPWRDPlatform.getInstance().fbshareTextListener.onComplete(data, response);
					}
					finish();
				}
			});
			break;
		case 101002:
			// share photo
			RITAIPWRDPlatform.getInstance().facebookSharePhoto(this, RITAIPWRDPlatform.getInstance().fbShareBitmap, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
					if (RITAIPWRDPlatform.getInstance().fbphotoCallback != null) {
						RITAIPWRDPlatform.getInstance().fbphotoCallback.onError(pendingCall, error, data);
					}
					finish();
				}

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					if (RITAIPWRDPlatform.getInstance().fbphotoCallback != null) {
						RITAIPWRDPlatform.getInstance().fbphotoCallback.onComplete(pendingCall, data);
					}
					finish();
				}
			});
			break;
		case 101003:
			RITAIPWRDPlatform.getInstance().facebookShareLink(this, getIntent().getStringExtra("name"), getIntent().getStringExtra("caption"),
					getIntent().getStringExtra("description"), getIntent().getStringExtra("link"), getIntent().getStringExtra("picture"),
					new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							if (RITAIPWRDPlatform.getInstance().fbLinkCompleteListener != null) {
								RITAIPWRDPlatform.getInstance().fbLinkCompleteListener.onComplete(values, error);
							}
							finish();
						}
					});
			break;
		case 101004:
			// get friends list
			RITAIPWRDPlatform.getInstance().getfbfriendsList(this, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (RITAIPWRDPlatform.getInstance().fbcallback != null) {
						RITAIPWRDPlatform.getInstance().fbcallback.onCompleted(response);
					}
					finish();
				}
			});
			break;
		case 101005:
			RITAIPWRDPlatform.getInstance().getfbInvitableFriendsList(this, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (RITAIPWRDPlatform.getInstance().fbcallback != null) {
						RITAIPWRDPlatform.getInstance().fbcallback.onCompleted(response);
					}
					finish();
				}
			});
			break;
		case 101006:
			// Order number, product id and price are passed on as strings taken straight from the
			// intent extras; a missing extra arrives as null.
			RITAIPWRDPlatform.getInstance().paySdkOrderForm(this, getIntent().getStringExtra("orderNumber"), getIntent().getStringExtra("productId"),
					getIntent().getStringExtra("price"), new ZenriZaPwrdCallBack.ZenriZaPwrdPayCallBack() {
				
				@Override
				public void paySuccess() {
					if (RITAIPWRDPlatform.getInstance().zenriZaPwrdPayCallBack != null) {
						RITAIPWRDPlatform.getInstance().zenriZaPwrdPayCallBack.paySuccess();
					}
					finish();
				}
				
				@Override
				public void payCancel() {
					if (RITAIPWRDPlatform.getInstance().zenriZaPwrdPayCallBack != null) {
						RITAIPWRDPlatform.getInstance().zenriZaPwrdPayCallBack.payCancel();
					}
					finish();
				}
				
				@Override
				public void parError() {
					if (RITAIPWRDPlatform.getInstance().zenriZaPwrdPayCallBack != null) {
						RITAIPWRDPlatform.getInstance().zenriZaPwrdPayCallBack.parError();
					}
					finish();
				}
			});
			break;
		case 101007:
			RITAIPWRDPlatform.getInstance().facebookGetFriends(this, getIntent().getStringExtra("message"), new WebDialog.OnCompleteListener() {
				
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (RITAIPWRDPlatform.getInstance().onfbPostFriendsCompleteListener != null) {
						RITAIPWRDPlatform.getInstance().onfbPostFriendsCompleteListener.onComplete(values, error);
					}
					finish();
				}
			});
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		RITAIPWRDPlatform.getInstance().onStopToken(this);
	}
	
	private void addBroadcastReceiver() {
		zenriZaBroadcastReceiver = new ZenriZaBroadcastReceiver();
		// Only broadcasts sent with the platform's LOGN_BROAD_RECEIVER_NAME action reach this
		// receiver.
		registerReceiver(zenriZaBroadcastReceiver, new IntentFilter(RITAIPWRDPlatform.getInstance().LOGN_BROAD_RECEIVER_NAME));
	}
	
	private class ZenriZaBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra gives 0, which is ignored; only 10016 has an effect.
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			// back event: close this screen
			case 10016:
				LogUtil.debugLog("=====facebook interface receiver========");
				finish();
				break;
			}
		}

	}
}
