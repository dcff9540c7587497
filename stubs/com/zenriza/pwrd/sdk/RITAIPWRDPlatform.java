// Stand-in for the platform SDK's facade (sign-in, billing, Facebook, screens): it answers
// from what a test's own calls gave it (setAccount, setStorePays, Session.signIn); the start's
// call file gives only the account and the Facebook user, never a paying store.
package com.zenriza.pwrd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdUserInfo;
import com.zenriza.pwrd.sdk.view.DotView;
import com.zenriza.pwrd.sdk.view.FacebookInterfaceView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdAnnouncementWebView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdBindView;

import org.json.JSONObject;

public class RITAIPWRDPlatform {
	public interface FBLoginListener {
		void fbLoginCallBack();
	}

	public interface FBShareTextCallBackListener {
		void onError(Exception error, Bundle data);

		void onComplete(Bundle data, Response response);
	}

	/** The platform's web base; tests point it at their own server. */
	public static String URL = "http://localhost:8080/";
	public static final String LOGN_BROAD_RECEIVER_NAME = "com.zenriza.pwrd.sdk.LOGIN_BROADCAST";

	private static RITAIPWRDPlatform instance;

	public FBLoginListener fbLoginListener;
	public FBShareTextCallBackListener fbshareTextListener;
	public Bitmap fbShareBitmap;
	public FacebookDialog.Callback fbphotoCallback;
	public WebDialog.OnCompleteListener fbLinkCompleteListener;
	public Request.Callback fbcallback;
	public ZenriZaPwrdCallBack.ZenriZaPwrdPayCallBack zenriZaPwrdPayCallBack;
	public WebDialog.OnCompleteListener onfbPostFriendsCompleteListener;

	private String accountPlayid, accountUsername, accountGameToken, accountType;
	private boolean storePays;
	private ZenriZaPwrdCallBack.ZenriZaPwrdInterfaceLoginOutCallBack loginOutCallBack;
	private DotView dotView;

	public static synchronized RITAIPWRDPlatform getInstance() {
		if (instance == null) {
			instance = new RITAIPWRDPlatform();
		}
		return instance;
	}

	// ---- test-only inputs ----

	/** The account sign-in gives; a null playid means none. */
	public void setAccount(String playid, String username, String gameToken, String type) {
		accountPlayid = playid;
		accountUsername = username;
		accountGameToken = gameToken;
		accountType = type;
	}

	/** Whether the store answers paid (default: unpaid). */
	public void setStorePays(boolean pays) {
		storePays = pays;
	}

	// ---- sign-in ----

	public void fastGame(Context ctx, ZenriZaPwrdCallBack.ZenriZaPwrdLoginCallBack cb) {
		login(ctx, cb);
	}

	public void login(Context ctx, ZenriZaPwrdCallBack.ZenriZaPwrdLoginCallBack cb) {
		if (accountPlayid == null) {
			cb.fastLoginFail();
			return;
		}
		setUser(accountPlayid, accountUsername, accountGameToken, accountType);
		cb.fastLoginSuccess();
	}

	public void loginOut(Context ctx) {
		setUser("", "", "", "");
		if (loginOutCallBack != null) {
			loginOutCallBack.loginOut();
		}
	}

	public void loginOutCallBack(ZenriZaPwrdCallBack.ZenriZaPwrdInterfaceLoginOutCallBack cb) {
		loginOutCallBack = cb;
	}

	private static void setUser(String playid, String username, String gameToken, String type) {
		ZenriZaPwrdUserInfo user = ZenriZaPwrdUserInfo.getIntantce();
		user.playid = playid;
		user.username = username;
		user.gameToken = gameToken;
		user.type = type;
	}

	public void accessToken(Context ctx) {
	}

	public void resumeToken(Context ctx) {
	}

	public void onStopToken(Context ctx) {
	}

	public void destroyToken(Context ctx) {
		if (dotView != null) {
			dotView.clean();
			dotView = null;
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void loginSuccess(Context ctx, String roleID, String roleName, String serverID, String serverName, int level, int vip) {
		Log.i("RITAIPWRDPlatform", "role entered: roleID=" + roleID + " roleName=" + roleName + " serverID=" + serverID
				+ " serverName=" + serverName + " level=" + level + " vip=" + vip);
		if (dotView == null) {
			dotView = new DotView(ctx);
		}
	}

	// ---- billing ----

	public void payOrderForm(Context ctx, String orderNo, String desc, String price, ZenriZaPwrdCallBack.ZenriZaPwrdPayCallBack cb) {
		zenriZaPwrdPayCallBack = cb;
		open(ctx, new Intent(ctx, FacebookInterfaceView.class).putExtra("facebook_type", 101006)
				.putExtra("orderNumber", orderNo).putExtra("productId", desc).putExtra("price", price));
	}

	public void paySdkOrderForm(Activity activity, String orderNumber, String productId, String price, ZenriZaPwrdCallBack.ZenriZaPwrdPayCallBack cb) {
		if (storePays) {
			cb.paySuccess();
		} else {
			cb.parError();
		}
	}

	// ---- Facebook ----

	public void fbCreate(Bundle savedInstanceState, Activity activity) {
	}

	public void fbShareLink(Context ctx, String name, String caption, String description, String link, String picture, WebDialog.OnCompleteListener l) {
		fbLinkCompleteListener = l;
		open(ctx, new Intent(ctx, FacebookInterfaceView.class).putExtra("facebook_type", 101003)
				.putExtra("name", name).putExtra("caption", caption).putExtra("description", description)
				.putExtra("link", link).putExtra("picture", picture));
	}

	public void fbGetFriends(Context ctx, String text, WebDialog.OnCompleteListener l) {
		onfbPostFriendsCompleteListener = l;
		open(ctx, new Intent(ctx, FacebookInterfaceView.class).putExtra("facebook_type", 101007).putExtra("message", text));
	}

	public void facebookLogin(Activity activity, final FBLoginListener l) {
		Session.openActiveSession(activity, true, (session, state, exception) -> l.fbLoginCallBack());
	}

	public void facebookShareText(Activity activity, String text, String url, FBShareTextCallBackListener l) {
		FacebookException error = fbError("share text");
		if (error == null) {
			l.onComplete(new Bundle(), null);
		} else {
			l.onError(error, new Bundle());
		}
	}

	public void facebookSharePhoto(Activity activity, Bitmap bitmap, FacebookDialog.Callback cb) {
		FacebookException error = fbError("share photo");
		if (error == null) {
			cb.onComplete(new FacebookDialog.PendingCall(), new Bundle());
		} else {
			cb.onError(new FacebookDialog.PendingCall(), error, new Bundle());
		}
	}

	public void facebookShareLink(Activity activity, String name, String caption, String description, String link, String picture, WebDialog.OnCompleteListener l) {
		webDialogResult("share link", l);
	}

	public void facebookGetFriends(Activity activity, String message, WebDialog.OnCompleteListener l) {
		webDialogResult("invite friends", l);
	}

	public void getfbfriendsList(Activity activity, Request.Callback cb) {
		cb.onCompleted(userResponse());
	}

	public void getfbInvitableFriendsList(Activity activity, Request.Callback cb) {
		cb.onCompleted(userResponse());
	}

	/** Null when a Facebook user is signed in, else the error the action ends with. */
	private static FacebookException fbError(String action) {
		return Session.getSignedInUser() != null ? null : new FacebookException(action + " failed: no Facebook user signed in");
	}

	private static void webDialogResult(String action, WebDialog.OnCompleteListener l) {
		FacebookException error = fbError(action);
		l.onComplete(error == null ? new Bundle() : null, error);
	}

	private static Response userResponse() {
		JSONObject user = Session.getSignedInUser();
		return new Response(user == null ? null : GraphUser.of(user));
	}

	// ---- screens ----

	public void showUser(Context ctx) {
		open(ctx, new Intent(ctx, ZenrizaPwrdBindView.class));
	}

	public void showDotUser(Context ctx) {
		showUser(ctx);
	}

	public void showAnnouncementView(Context ctx) {
		open(ctx, new Intent(ctx, ZenrizaPwrdAnnouncementWebView.class).putExtra("ann_url", URL + "announcement"));
	}

	public void showAnnouncementListView(Context ctx) {
		showAnnouncementView(ctx);
	}

	public void showCommunityView(Context ctx) {
		open(ctx, new Intent(ctx, ZenrizaPwrdAnnouncementWebView.class).putExtra("ann_url", URL + "community"));
	}

	/** Starts a screen, in a new task when ctx is not an Activity. */
	private static void open(Context ctx, Intent intent) {
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
