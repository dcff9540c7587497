// Stand-in for the platform SDK's order history screen: a plain Activity.
package com.zenriza.pwrd.sdk.view;

import android.app.Activity;

public class ZenrizaPwrdOrderListView extends Activity {
}
