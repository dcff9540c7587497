// Stand-in for the Facebook SDK 3.x web dialog: only its completion listener.
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.FacebookException;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}
}
