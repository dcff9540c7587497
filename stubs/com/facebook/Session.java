// Stand-in for the Facebook SDK 3.x session: it opens only when a test's own call or the
// start's facebookUser line signed a Facebook user in (signIn), and remembers the user it opened with.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private static JSONObject signedInUser;

	private SessionState state = SessionState.CREATED;
	JSONObject user;

	public Session(Context context) {
	}

	/** Test input: the Facebook user (JSON with id, name, ...) that sign-in gives; null signs out. */
	public static void signIn(JSONObject user) {
		signedInUser = user;
	}

	public static JSONObject getSignedInUser() {
		return signedInUser;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.user = signedInUser;
		if (session.user != null) {
			session.state = SessionState.OPENED;
			callback.call(session, session.state, null);
		} else {
			session.state = SessionState.CLOSED_LOGIN_FAILED;
			callback.call(session, session.state, new FacebookException("Facebook login failed: no user signed in"));
		}
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		user = null;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
