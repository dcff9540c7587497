/*
 * Checks MainActivity's bridge between the game and the platform SDK: start-up state, login,
 * logout and account switching as seen in the messages sent to the game, payment through
 * FacebookInterfaceView, the platform's screens, web pages, SMS, storage, memory and network
 * figures, the back-key dialog and the options menu. Each test builds a fresh activity after
 * resetting shared singletons and destroys it afterwards. Activities the main one starts are
 * brought up with TestSupport.startNext before their effects are checked.
 */
package id.co.brimemex.bs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brimemex.updatemanager.WebViewActivity;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.view.FacebookInterfaceView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdAnnouncementWebView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdBindView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * No qualifiers are set here, unlike DotViewTest, so Robolectric's default device configuration
 * applies.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		// Runs before the build: the first login check expects loginFail, which holds only if no
		// account set by an earlier test survives in the shared instances.
		TestSupport.resetSingletons();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs whatever start-up posted to the main looper before any test looks at state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		// Every test ends with the activity taken through pause, stop and destroy.
		controller.pause().stop().destroy();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startInitialisesTheSdkKeepsTheScreenOnAndShowsTheCredit() {
		assertTrue(activity.isSDKFinished());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Start-up shows exactly four toasts.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Sample_Modder"));
	}

	@Test
	public void loginTellsUnityAndSwitchingAccountsSendsLogoutFirst() {
		// No account is set yet, so login reports loginFail.
		activity.login();
		idle();
		assertEquals(Arrays.asList("loginFail"), TestSupport.unityMessages());

		// An empty user id counts as no account: switching then fails too and, with nobody signed
		// in, sends no logout.
		RITAIPWRDPlatform.getInstance().setAccount("", "nobody", "t0", "au");
		activity.changeAccount();
		idle();
		assertEquals(Arrays.asList("loginFail", "loginFail"), TestSupport.unityMessages());

		RITAIPWRDPlatform.getInstance().setAccount("1001", "Ann", "token1", "au");
		activity.login();
		idle();
		assertEquals("loginSuccess", last());
		assertFalse(TestSupport.unityMessages().contains("logout"));
		assertEquals(1, activity.getLoginStatus());
		// The user id string "1001" comes back as the long 1001.
		assertEquals(1001L, activity.getUserId_2());
		assertEquals("Ann", activity.getUserName());
		assertEquals("token1", activity.getToken());

		RITAIPWRDPlatform.getInstance().setAccount("1002", "Bob", "token2", "au");
		activity.changeAccount();
		idle();
		// Messages 0 to 2 are loginFail, loginFail and loginSuccess, so the switch adds logout at
		// 3 before loginSuccess at 4.
		assertEquals(Arrays.asList("logout", "loginSuccess"), TestSupport.unityMessages().subList(3, 5));
		assertEquals("Bob", activity.getUserName());
	}

	@Test
	public void logoutReachesUnityThroughThePlatformCallback() {
		RITAIPWRDPlatform.getInstance().setAccount("1001", "Ann", "token1", "au");
		activity.login();
		// No idle between login and logout, so after idling the last message shows the logout
		// callback ran after the login's.
		activity.logout();
		idle();
		assertEquals("logout", last());
		assertEquals(0, activity.getLoginStatus());
	}

	@Test
	public void enteringTheWorldGivesThePlatformTheRoleAndShowsTheBall() {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// Counts windows first, since start-up may already hold some.
		int windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
		activity.OnEnterWorld("r1|Name|s1|Server|30|2");
		String log = ShadowLog.getLogsForTag("RITAIPWRDPlatform").get(0).msg;
		assertTrue(log, log.contains("roleID=r1") && log.contains("level=30") && log.contains("vip=2"));
		// OnEnterWorld adds exactly two windows, the ball's and the menu's.
		assertEquals(windows + 2, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
	}

	@Test
	public void payReachesTheStoreThroughTheFacebookInterfaceView() {
		// The third argument must arrive on the started view as productId.
		activity.pay("o1", "9.99", "gems");
		idle();
		// Robolectric only queues the start; startNext builds the view, and the payment result is
		// checked after that.
		FacebookInterfaceView view = TestSupport.startNext(FacebookInterfaceView.class);
		assertEquals("gems", view.getIntent().getStringExtra("productId"));
		// Without setStorePays the store does not pay, so the game hears payFail and the view
		// finishes.
		assertEquals("payFail", last());
		assertTrue(view.isFinishing());

		// Stays set on the singleton, so the second order reports paySuccess.
		RITAIPWRDPlatform.getInstance().setStorePays(true);
		activity.pay("o2", "9.99", "gems");
		idle();
		TestSupport.startNext(FacebookInterfaceView.class);
		assertEquals("paySuccess", last());
	}

	@Test
	public void platformScreensOpenAndTheAnnouncementOnlyOnce() {
		activity.startAccountHome();
		TestSupport.startNext(ZenrizaPwrdBindView.class);
		activity.startForum();
		// The forum is the announcement web view given the platform url with the community suffix.
		Intent forum = shadowOf(activity).getNextStartedActivity();
		assertEquals(RITAIPWRDPlatform.URL + "community", forum.getStringExtra("ann_url"));
		activity.showAnnouncementView();
		assertEquals(ZenrizaPwrdAnnouncementWebView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The second call starts nothing: the announcement opens once only.
		activity.showAnnouncementView();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void numbersComeFromTheStringResources() {
		// Both values come from string resources, which hold 1 for each.
		assertEquals(1, activity.getSDKPlatform());
		assertEquals(1, activity.getChannelId());
	}

	@Test
	public void webPagesSmsAndStorageGoWhereTheGameAsks() {
		activity.startWebView("http://127.0.0.1/page");
		WebViewActivity web = TestSupport.startNext(WebViewActivity.class);
		// The WebView is the content's only child, since WebViewActivity sets it as its whole
		// content view.
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/page", shadowOf(page).getLastLoadedUrl());

		// With this on, an intent that no activity resolves makes startActivity throw, so openUrl
		// must return without throwing here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.openUrl("http://127.0.0.1/outside");

		activity.sendSMS("5556", "hello");
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// External storage is the app's own external files folder, not the device-wide one.
		assertEquals(activity.getExternalFilesDir(null).getPath(), activity.getExternalStorageDirectory());
	}

	/** Plays the device's part: the memory figures of a process. */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		/**
		 * Whatever pids are asked, one MemoryInfo comes back with dalvikPss 7 and every other
		 * figure 0.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 7;
			return new Debug.MemoryInfo[] { info };
		}
	}

	@Test
	@Config(shadows = ShadowMemoryActivityManager.class)
	public void memInfoListsThisProcessLineByLine() {
		// Lists only this process, under the app's package name and its real pid, as the running
		// processes getMemInfo sees.
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo("id.co.brimemex.bs", android.os.Process.myPid(), null);
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(self));
		String info = activity.getMemInfo();
		// Six newline-separated figures; only the first two are checked, and they carry the
		// shadow's values.
		assertEquals(6, info.split("\n").length);
		assertTrue(info, info.startsWith(" dalvikPrivateDirty:0\n dalvikPss:7\n"));
	}

	@Test
	public void apnTypeTellsTheNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the type is -1.
		assertEquals(-1, activity.getAPNType());
		// Wi-Fi gives 1, mobile 2 and ethernet 4.
		int[][] cases = { { ConnectivityManager.TYPE_WIFI, 1 }, { ConnectivityManager.TYPE_MOBILE, 2 }, { ConnectivityManager.TYPE_ETHERNET, 4 } };
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, true));
			assertEquals(c[1], activity.getAPNType());
		}
		NetworkInfo cmnet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
		shadowOf(cmnet).setExtraInfo("CMNET");
		shadowOf(cm).setActiveNetworkInfo(cmnet);
		// A mobile network whose extra info is CMNET reports 3 instead of the plain mobile 2.
		assertEquals(3, activity.getAPNType());
	}

	@Test
	public void backAsksBeforeExitingAndCancelKeepsTheApp() {
		// Back asks first, with sure_exit_app as the message and text_ok on the positive button.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.sure_exit_app), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.text_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Cancel dismisses the dialog and must not log the player out.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(TestSupport.unityMessages().contains("logout"));
	}

	@Test
	public void optionsMenuInflatesMenuMain() {
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// The menu's first item carries the action_settings title.
		assertEquals(activity.getString(R.string.action_settings), menu.getItem(0).getTitle().toString());
	}

	private static String last() {
		List<String> messages = TestSupport.unityMessages();
		// Throws IndexOutOfBoundsException when no message has been sent yet.
		return messages.get(messages.size() - 1);
	}
}
