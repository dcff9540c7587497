// Stand-in for the Facebook SDK 3.x Graph request: /me answers, on the main thread,
// with the user the session opened with (or null when it is no longer open by then).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * Returns nothing here; the SDK's version returns a RequestAsyncTask.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			GraphUser user = session != null && session.isOpened() && session.user != null ? GraphUser.of(session.user) : null;
			callback.onCompleted(user, new Response(user));
		});
	}
}
