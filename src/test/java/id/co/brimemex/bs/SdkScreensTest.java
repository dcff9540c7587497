/*
 * Robolectric tests that drive the SDK's tabbed activity screen, its announcement web page, its
 * bind screen and AlertDialogUtil against the loopback HTTP server from TestSupport. Each test
 * gets a fresh TestSupport in setUp, which clears the singletons and points the platform URL at
 * that server. A test registers canned bodies by path with net.answer before building a screen. It
 * then checks views found by resource name, the server's request log, the intents the app started,
 * toasts and stored preferences. Answers come back off the main thread, so settle runs the looper
 * and polls until the loading dialog closes before anything is asserted.
 */
package id.co.brimemex.bs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdUserInfo;
import com.zenriza.pwrd.sdk.util.ZenrizaPwrdSharePreferencUtil;
import com.zenriza.pwrd.sdk.view.AlertDialogUtil;
import com.zenriza.pwrd.sdk.view.LoadingView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdActivityFragment;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdActivityView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdAnnouncementWebView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdBindView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdMoreFragment;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdMyFragment;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdSDKLoginView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The activity screen's three tabs, the announcement page, the bind screen and AlertDialogUtil. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
	/**
	 * Image addresses point at port 1, not at the test server, so the tests check only the address
	 * ImageLoader was asked to load, never a loaded picture.
	 */
	private static final String IMG = "http://127.0.0.1:1/";
	/**
	 * Single-quoted JSON fragment ending in a comma, ready to be passed as the fields of ok(); its
	 * url is relative, and the tests expect the page opened to be net.url plus it.
	 */
	private static final String TOP = "'top':{'img':'" + IMG + "top.png','url':'top.html'},";
	/**
	 * Rebuilt for every test, so canned bodies and the request log start empty each time.
	 */
	private TestSupport net;
	private Application app;
	/**
	 * Fetched after TestSupport has cleared the singleton, so this is the same instance the
	 * screens read; tests set its type before building a screen.
	 */
	private ZenriZaPwrdUserInfo user;

	@Before
	public void setUp() throws Exception {
		net = new TestSupport();
		app = RuntimeEnvironment.getApplication();
		user = ZenriZaPwrdUserInfo.getIntantce();
	}

	@After
	public void tearDown() {
		net.stop();
	}

	private int id(String name) {
		return ZenriZaPwrdResourceUtil.getId(app, name);
	}

	private <T extends View> T v(Activity a, String name) {
		return a.findViewById(id(name));
	}

	private <T extends View> T v(View row, String name) {
		return row.findViewById(id(name));
	}

	/**
	 * Resolves a string resource by its name, so expectations follow the app's own texts rather
	 * than literals.
	 */
	private String str(String name) {
		return app.getString(ZenriZaPwrdResourceUtil.getStringId(app, name));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Returns the key ImageLoader registered for the view, which can carry more after the address;
	 * callers therefore use startsWith.
	 */
	private static String loading(View v) {
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) v);
	}

	/** A code "0" answer: the fields, then items keyed k (title k, url k.html, img k.png, reward Rk, rewardTitle Tk). */
	private static String ok(String fields, String... keys) {
		List<String> all = new ArrayList<String>();
		for (String k : keys) {
			// Every capital K in the template becomes the key. For example, key "b" yields title
			// b, url b.html, img IMG+b.png, reward Rb and rewardTitle Tb.
			all.add(("{'title':'K','url':'K.html','img':'" + IMG + "K.png','reward':'RK','rewardTitle':'TK'}").replace("K", k));
		}
		// fields must be empty or end with a comma, since it sits between code and list. All
		// single quotes become double quotes, so no value can hold a literal apostrophe. For
		// example, ok("", "a") gives {"code":"0","list":[{...a...}]}.
		return ("{'code':'0'," + fields + "'list':[" + String.join(",", all) + "]}").replace('\'', '"');
	}

	/** The page that a tap asked Android to open. */
	private String opened(boolean tapped) {
		// performClick returns true only when a click listener ran, so an unhandled tap fails here
		// rather than at the intent lookup.
		assertTrue(tapped);
		// Pops one started intent, so each opened call consumes exactly one launch.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ZenrizaPwrdAnnouncementWebView.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("ann_url");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the tab's loading dialog is gone. */
	private static void settle() throws InterruptedException {
		idle();
		// The answer arrives on a server thread, so a single idle is not enough; waitFor keeps
		// running the looper until the dialog closes or ten seconds pass.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static ZenrizaPwrdActivityView screen() throws InterruptedException {
		// Building the screen loads the activity tab, which is why /getTopList heads every request
		// log below.
		ZenrizaPwrdActivityView a = Robolectric.buildActivity(ZenrizaPwrdActivityView.class).setup().get();
		settle();
		return a;
	}

	private void tab(Activity a, String tab) throws InterruptedException {
		v(a, tab).performClick();
		settle();
	}

	@Test
	public void eachTabShowsItsFragment() throws Exception {
		ZenrizaPwrdActivityView a = screen();
		String[] tabs = { "tab_more", "tab_my", "tab_activity" };
		Class<?>[] fragments = { ZenrizaPwrdMoreFragment.class, ZenrizaPwrdMyFragment.class, ZenrizaPwrdActivityFragment.class };
		// Visits more, my, then activity, ending on the tab the screen starts with.
		for (int i = 0; i < 3; i++) {
			tab(a, tabs[i]);
			assertEquals(fragments[i], a.getFragmentManager().findFragmentById(id("fragment_layout")).getClass());
			assertTrue(v(a, tabs[i]).isSelected());
			// Checks the following tab in the cycle: at i=2 that is tabs[0], tab_more.
			assertFalse(v(a, tabs[(i + 1) % 3]).isSelected());
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void activityTabInLandscapeShowsTheTopAndTwoTitlesEachOpeningItsPage() throws Exception {
		net.answer("/getTopList", ok(TOP, "a", "b", "c"));
		ZenrizaPwrdActivityView a = screen();
		assertEquals(View.VISIBLE, v(a, "activity_layout").getVisibility());
		assertTrue(loading(v(a, "top_image")).startsWith(IMG + "top.png"));
		// With three entries, landscape shows the first and the third as titles; entry b is not
		// shown in these views.
		assertEquals("a", text(v(a, "frist_text")));
		assertEquals("c", text(v(a, "end_text")));
		assertEquals(net.url + "top.html", opened(v(a, "top_image").performClick()));
		assertEquals(net.url + "a.html", opened(v(a, "frist_text").performClick()));
		assertEquals(net.url + "c.html", opened(v(a, "end_text").performClick()));
	}

	@Test
	public void activityTabInPortraitShowsTheEntriesAsImages() throws Exception {
		net.answer("/getTopList", ok(TOP, "a", "b"));
		ZenrizaPwrdActivityView a = screen();
		// In portrait the title view is empty and the entries appear as images.
		assertEquals("", text(v(a, "frist_text")));
		assertTrue(loading(v(a, "center_image")).startsWith(IMG + "a.png"));
		assertTrue(loading(v(a, "bottom_image")).startsWith(IMG + "b.png"));
		assertEquals(net.url + "b.html", opened(v(a, "bottom_image").performClick()));
	}

	@Test
	public void activityTabHidesTheEntriesThatTheListLacks() throws Exception {
		String[][] orientations = { { "land", "frist_text", "end_text" }, { "port", "center_image", "bottom_image" } };
		for (String[] o : orientations) {
			// Set before screen() so the newly built activity takes this orientation's layout.
			RuntimeEnvironment.setQualifiers(o[0]);
			for (int items = 0; items < 2; items++) {
				net.answer("/getTopList", items == 0 ? ok(TOP) : ok(TOP, "a"));
				ZenrizaPwrdActivityView a = screen();
				// With no entries both views are GONE; with one entry only the first is VISIBLE.
				assertEquals(items == 0 ? View.GONE : View.VISIBLE, v(a, o[1]).getVisibility());
				assertEquals(View.GONE, v(a, o[2]).getVisibility());
			}
		}
	}

	@Test
	public void activityTabWithoutATopSaysNoRecordAndOnAnotherCodeOrNoAnswerShowsTheError() throws Exception {
		// The first case is code 0 with no top, giving the no-record text. A code of 1, or no body
		// at all (the server then answers 404), gives the error text.
		String[][] cases = { { ok(""), "au_no_record" }, { "{\"code\":\"1\"}", "error" }, { null, "error" } };
		for (String[] c : cases) {
			// net lives across the loop, so the previous case's body must be dropped; for the null
			// case this leaves a 404.
			net.bodies.remove("/getTopList");
			if (c[0] != null) {
				net.answer("/getTopList", c[0]);
			}
			ZenrizaPwrdActivityView a = screen();
			assertEquals(View.GONE, v(a, "activity_layout").getVisibility());
			assertEquals(View.VISIBLE, v(a, "error_layout").getVisibility());
			assertEquals(str(c[1]), text(v(a, "error_text")));
		}
	}

	@Test
	public void moreTabListsRowsInAlternatingColoursEachOpeningItsPage() throws Exception {
		net.answer("/getMoreList", ok("", "a", "b"));
		ZenrizaPwrdActivityView a = screen();
		tab(a, "tab_more");
		ListView list = v(a, "list_view");
		assertEquals(View.VISIBLE, list.getVisibility());
		String[] colours = { "activity_null_bg", "activity_item_bg" };
		View row = null;
		for (int i = 0; i < 2; i++) {
			String k = "ab".substring(i, i + 1);
			// Builds each row fresh with no view to recycle; the loop leaves row holding entry b's
			// row for the click below.
			row = list.getAdapter().getView(i, null, list);
			assertEquals(app.getColor(ZenriZaPwrdResourceUtil.getColorId(app, colours[i])),
					((ColorDrawable) row.getBackground()).getColor());
			assertEquals(k, text(v(row, "titie")));
			// The more list shows rewardTitle at this view, whereas the my tab shows reward there.
			assertEquals("T" + k, text(v(row, "titie_end")));
		}
		// Position 1 is entry b, so b.html must open.
		assertEquals(net.url + "b.html", opened(list.performItemClick(row, 1, 1)));
	}

	@Test
	public void moreTabWithAnEmptyListSaysNoRecord() throws Exception {
		net.answer("/getMoreList", ok(""));
		ZenrizaPwrdActivityView a = screen();
		tab(a, "tab_more");
		assertEquals(View.GONE, v(a, "list_view").getVisibility());
		assertEquals(View.VISIBLE, v(a, "error_layout").getVisibility());
		assertEquals(str("au_no_record"), text(v(a, "error_text")));
	}

	@Test
	public void myTabForAnAuUserFetchesItsAvatarThenListsItsActivitiesEachOpeningItsPage() throws Exception {
		// An "au" user makes the my tab ask the server for the avatar before the activity list.
		user.type = "au";
		user.username = "Ann";
		net.answer("/auGetUserInfo", ok("'avatar':'" + IMG + "me.png',"));
		net.answer("/getMyActivitys", ok("'beginTime':'May 1','count':'2',", "a", "b"));
		ZenrizaPwrdActivityView a = screen();
		tab(a, "tab_my");
		// Order matters: the top list from the first tab, then user info, then the user's
		// activities.
		assertEquals(Arrays.asList("/getTopList", "/auGetUserInfo", "/getMyActivitys"), net.requests);
		assertTrue(loading(v(a, "avatar")).startsWith(IMG + "me.png"));
		assertEquals("Ann", text(v(a, "date")));
		// begin_time joins beginTime, the gift-count label, count and the gift-num label with
		// nothing between them.
		assertEquals("May 1" + str("activity_gift_count") + "2" + str("activity_gift_num"), text(v(a, "begin_time")));
		LinearLayout rows = v(a, "item_layout");
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < 2; i++) {
			String k = "ab".substring(i, i + 1);
			assertEquals("R" + k, text(v(rows.getChildAt(i), "titie_end")));
			assertEquals(net.url + k + ".html", opened(rows.getChildAt(i).performClick()));
		}
	}

	@Test
	public void myTabForAFacebookUserShowsTheStoredAvatarAndForAGuestAsksNothing() throws Exception {
		// A Facebook user's avatar comes from preferences, so no /auGetUserInfo request is
		// expected.
		ZenrizaPwrdSharePreferencUtil.savaAvatar(app, IMG + "fb.png");
		user.type = "fb";
		ZenrizaPwrdActivityView a = screen();
		tab(a, "tab_my");
		assertTrue(loading(v(a, "avatar")).startsWith(IMG + "fb.png"));
		assertEquals(Arrays.asList("/getTopList", "/getMyActivitys"), net.requests);
		// Switched on the screen already built; the request count must stay at the two already
		// made.
		user.type = "ge";
		tab(a, "tab_my");
		assertEquals(2, net.requests.size());
	}

	private ZenrizaPwrdAnnouncementWebView page() {
		return Robolectric.buildActivity(ZenrizaPwrdAnnouncementWebView.class,
				new Intent(app, ZenrizaPwrdAnnouncementWebView.class).putExtra("ann_url", net.url + "news.html")).setup().get();
	}

	@Test
	public void announcementPageLoadsItsAddressUnderItsHeaderOnWhite() {
		ZenrizaPwrdAnnouncementWebView a = page();
		WebView web = v(a, "webView");
		assertEquals(net.url + "news.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(str("announcement_title"), text(v(a, "headView")));
		// The web view is white, while its background drawable is drawn at alpha 240 of 255.
		assertEquals(0xFFFFFFFF, shadowOf(web).getBackgroundColor());
		assertEquals(240, web.getBackground().getAlpha());
	}

	@Test
	public void announcementLinksMarkedForOutsideOpenOutsideAndOthersStayInside() {
		WebView web = v(page(), "webView");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Only links carrying both sdk_action=yes and openInWebView=no leave the page, as an
		// ACTION_VIEW intent for the same address.
		String outside = "http://x/p?sdk_action=yes&openInWebView=no";
		assertTrue(client.shouldOverrideUrlLoading(web, outside));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(outside, intent.getDataString());
		// Returning false keeps the link loading inside the web view.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://x/p?sdk_action=yes"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://x/p"));
		// Neither of the two staying links started an activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void announcementLoadingDialogShowsFromProgress0To100() {
		WebView web = v(page(), "webView");
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Progress 0 shows a LoadingView and makes the page unclickable until progress 100.
		chrome.onProgressChanged(web, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoadingView && dialog.isShowing());
		assertFalse(web.isClickable());
		chrome.onProgressChanged(web, 100);
		assertFalse(dialog.isShowing());
		assertTrue(web.isClickable());
	}

	private ZenrizaPwrdBindView bind(String type) {
		// Set before the activity is built so the bind screen reads the type when it is created.
		user.type = type;
		return Robolectric.buildActivity(ZenrizaPwrdBindView.class).setup().get();
	}

	@Test
	public void bindScreenShowsItsHeaderABoundFacebookUserClosesAndOpensTheAuLogin() {
		ZenrizaPwrdBindView a = bind("fb");
		assertEquals(str("sdk_bind_user"), text(v(a, "headView")));
		assertEquals(str("user_set_fb_bind"), text(v(a, "fb_text")));
		// A bound Facebook row cannot be tapped again.
		assertFalse(v(a, "fb_layout").isClickable());
		v(a, "au_layout").performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ZenrizaPwrdSDKLoginView.class.getName(), intent.getComponent().getClassName());
		// The login screen is told by this extra that it is binding an account, not signing in.
		assertEquals("bind_value", intent.getStringExtra("bind"));
		v(a, "img_back").performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void facebookBindingWithoutASignedInUserDoesNothingAndWithoutAMeAnswerFails() throws Exception {
		ZenrizaPwrdBindView a = bind("au");
		v(a, "fb_layout").performClick();
		idle();
		// With no Facebook user signed in, the tap produces no toast.
		assertNull(ShadowToast.getLatestToast());
		Session.signIn(new JSONObject("{\"id\":\"42\",\"name\":\"N\"}"));
		v(a, "fb_layout").performClick();
		// Closing the session before the looper runs leaves the user lookup without an answer,
		// which must end in the authorization error toast.
		Session.getActiveSession().closeAndClearTokenInformation();
		idle();
		assertEquals(str("authorization_error"), ShadowToast.getTextOfLatestToast());
		// A failed lookup never reaches the server, and the row stays unbound.
		assertTrue(net.requests.isEmpty());
		assertEquals(str("user_set_fb_no_bind"), text(v(a, "fb_text")));
	}

	@Test
	public void facebookBindingSavesTheUserBroadcastsAsksTheServerAndOnItsYesIsBound() throws Exception {
		net.answer("/fbLogin", ok(""));
		Session.signIn(new JSONObject("{\"id\":\"42\",\"name\":\"N\",\"gender\":\"m\"}"));
		// Built from the signed-in id 42; the binding must store this address as the avatar.
		String avatar = "http://graph.facebook.com/42/picture?type=large";
		SharedPreferences prefs = app.getSharedPreferences("ZenriZaPwrdSdk", 0);
		ZenrizaPwrdBindView a = null;
		// An "au" user stores "login" under both keys and a guest stores "bind". Either way the
		// user ends up with type fb.
		for (String[] c : new String[][] { { "au", "login" }, { "ge", "bind" } }) {
			a = bind(c[0]);
			v(a, "fb_layout").performClick();
			// Binding finishes off the main thread; the type turning to fb marks its end.
			TestSupport.waitFor(() -> "fb".equals(user.type));
			assertEquals(c[1], prefs.getString("au", null));
			assertEquals(c[1], prefs.getString("facebook", null));
		}
		assertEquals(avatar, prefs.getString("avatar", null));
		assertEquals(Arrays.asList("42", "m", avatar), Arrays.asList(user.fbId, user.sex, user.avatar));
		// The first broadcast the app sent carries this type value.
		assertEquals(100018, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("type", 0));
		// Checks the first request, from the au pass: the id and name go in the query.
		assertEquals("/fbLogin?fbId=42&name=N", net.requests.get(0));
		assertEquals(str("bind_success"), ShadowToast.getTextOfLatestToast());
		// a is the guest's screen from the last pass, now showing the bound state.
		assertEquals(str("user_set_fb_bind"), text(v(a, "fb_text")));
		assertFalse(v(a, "fb_layout").isClickable());
	}

	@Test
	public void alertShowsTitleOkAndCancelCannotBeCancelledAndEachButtonCallsItsListener() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> calls = new ArrayList<String>();
		AlertDialogUtil.AlertListener listener = new AlertDialogUtil.AlertListener() {
			@Override
			public void onClickOKButton() {
				calls.add("ok");
			}

			@Override
			public void onClickCancleButton() {
				calls.add("cancel");
			}
		};
		// The same listener serves both rounds, so the recorded calls show which button fired
		// which callback.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			AlertDialogUtil.showAlert(a, "Sure?", listener);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(str("alert_title"), shadowOf(dialog).getTitle().toString());
			assertEquals(str("alert_ok"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			assertEquals(str("alert_cancel"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			// Back and outside taps cannot close the alert; only its buttons can.
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.getButton(button).performClick();
			// Runs the dialog's queued click handling so the listener has been called before the
			// next round.
			idle();
		}
		assertEquals(Arrays.asList("ok", "cancel"), calls);
	}

	@Test
	public void toastShowsTheStringOfTheGivenName() {
		// Takes a string resource name, not a message, and shows that resource's text.
		AlertDialogUtil.showToast(app, "bind_success");
		assertEquals(str("bind_success"), ShadowToast.getTextOfLatestToast());
	}
}
