// Stand-in for the platform SDK's account login screen: a plain Activity.
package com.zenriza.pwrd.sdk.view;

import android.app.Activity;

public class ZenrizaPwrdSDKLoginView extends Activity {
}
