// Stand-in for the Facebook SDK 3.x error given when the user cancels a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
