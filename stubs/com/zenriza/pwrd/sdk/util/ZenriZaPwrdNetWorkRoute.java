// Stand-in for the platform SDK's server client: each call is an HTTP GET of
// RITAIPWRDPlatform.URL + method name, answered on the main thread with a Response or null.
package com.zenriza.pwrd.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack.ZenriZaPwrdAuCallBack;
import com.zenriza.pwrd.sdk.util.bean.Response;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ZenriZaPwrdNetWorkRoute {
	private static final int TIMEOUT_MS = 10000;
	private static final Gson GSON = new Gson();
	private static ZenriZaPwrdNetWorkRoute instance;

	public static synchronized ZenriZaPwrdNetWorkRoute getInstance() {
		if (instance == null) {
			instance = new ZenriZaPwrdNetWorkRoute();
		}
		return instance;
	}

	public void getTopList(Context ctx, ZenriZaPwrdAuCallBack cb) {
		get("getTopList", cb);
	}

	public void getMoreList(Context ctx, ZenriZaPwrdAuCallBack cb) {
		get("getMoreList", cb);
	}

	public void getMyActivitys(Context ctx, ZenriZaPwrdAuCallBack cb) {
		get("getMyActivitys", cb);
	}

	public void auGetUserInfo(Context ctx, ZenriZaPwrdAuCallBack cb) {
		get("auGetUserInfo", r -> { if (ok(r)) ZenriZaPwrdUserInfo.getIntantce().avatar = r.getAvatar(); cb.result(r); });
	}

	public void fbShare(Context ctx, String type, ZenriZaPwrdAuCallBack cb) {
		get("fbShare", cb, "type", type);
	}

	public void getFBShareText(Context ctx, String type, ZenriZaPwrdAuCallBack cb) {
		get("getFBShareText", cb, "type", type);
	}

	public void postFriends(Context ctx, String type, ZenriZaPwrdAuCallBack cb) {
		get("postFriends", cb, "type", type);
	}

	public void getPostFriends(Context ctx, String type, ZenriZaPwrdAuCallBack cb) {
		get("getPostFriends", cb, "type", type);
	}

	public void fbLogin(Context ctx, String fbId, String name) {
		get("fbLogin", r -> { if (ok(r)) fbBound(ctx); }, "fbId", fbId, "name", name);
	}

	private static boolean ok(Response r) {
		return r != null && "0".equals(r.getCode());
	}

	private static void fbBound(Context ctx) {
		ZenriZaPwrdUserInfo.getIntantce().type = "fb";
		ctx.sendBroadcast(new Intent(RITAIPWRDPlatform.LOGN_BROAD_RECEIVER_NAME).putExtra("type", 10005));
	}

	/** GETs URL + method with the name/value pairs as query, on a background thread; cb gets the Response (or null) on the main thread. */
	private static void get(final String method, final ZenriZaPwrdAuCallBack cb, final String... params) {
		new Thread(() -> {
			Response response = null;
			HttpURLConnection conn = null;
			try {
				StringBuilder url = new StringBuilder(RITAIPWRDPlatform.URL).append(method);
				for (int i = 0; i + 1 < params.length; i += 2) {
					url.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i], "UTF-8")).append('=')
							.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
				}
				conn = (HttpURLConnection) new URL(url.toString()).openConnection();
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try (Reader body = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
						response = GSON.fromJson(body, Response.class);
					}
				}
			} catch (Exception e) {
				response = null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			final Response result = response;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (cb != null) {
					cb.result(result);
				}
			});
		}).start();
	}
}
