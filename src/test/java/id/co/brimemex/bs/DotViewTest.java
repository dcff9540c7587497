/*
 * Drives the floating ball and its menu, which MainActivity adds as separate windows after
 * OnEnterWorld, by dispatching touch events and stepping the main looper's clock, then reads
 * places from the windows' layout params. Icon presses go through the opened menu; the Facebook
 * share and invite icons also run against TestSupport's server, whose recorded requests show the
 * order of calls. FacebookInterfaceView is also built directly with each facebook_type value to
 * check which single listener method it calls. Every test starts from enterWorld with the ball
 * shown and no started activity pending.
 */
package id.co.brimemex.bs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdCallBack.ZenriZaPwrdPayCallBack;
import com.zenriza.pwrd.sdk.view.FacebookInterfaceView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdActivityView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdAnnouncementWebView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdBindView;
import com.zenriza.pwrd.sdk.view.ZenrizaPwrdOrderListView;

import java.lang.reflect.Proxy;
import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating ball (display 480 x 800 px, ball 96 px) and FacebookInterfaceView. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DotViewTest {
	/**
	 * press indexes this with n - 1, so icon 1 is center_view1; SHADOWS must keep the same order
	 * for press's shadow check.
	 */
	private static final int[] ICONS = { R.id.center_view1, R.id.center_view2, R.id.center_view3, R.id.center_view4,
			R.id.center_view5, R.id.center_view6, R.id.center_view7 };
	/** Each icon's shadow, in the icons' order. */
	private static final int[] SHADOWS = { R.id.order_shadow, R.id.announcement_shadow, R.id.account_shadow,
			R.id.community_shadow, R.id.information_shadow, R.id.center6_shadow, R.id.center7_shadow };

	/**
	 * The user that Session.signIn takes; without a signed-in user the share and invite flows end
	 * in their failure toasts.
	 */
	private static final String FB_USER = "{\"id\":\"42\",\"name\":\"Ann\"}";

	/**
	 * A new one per test, stopped in stop, so recorded requests and registered answers never carry
	 * over between tests.
	 */
	private TestSupport server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * The touch_ball view; its place on screen is read from dot_layout's window params, not from
	 * this view.
	 */
	private View ball;

	@Before
	public void enterWorld() throws Exception {
		server = new TestSupport();
		// setup runs create, start and resume, so the activity is live before the game enters the
		// world.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// MainActivityTest checks that fields 1, 5 and 6 of this pipe-separated string reach the
		// platform as roleID, level and vip.
		activity.OnEnterWorld("r1|Name|s1|Server|30|2");
		// A second of looper time lets the ball and menu windows be added before view() searches
		// them.
		idle(1000);
		ball = view(R.id.touch_ball);
		// Drops any start-up activity start, so getNextStartedActivity and peekNextStartedActivity
		// later see only what each test triggers.
		shadowOf(activity).clearNextStartedActivities();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void dragFollowsTheFingerThenSlidesToTheNearestEdgeAndFades() {
		// drop point → end point: bottom within 3 ball heights, else top within 2, else the nearer half
		int[][] cases = { { 100, 600, 100, 704 }, { 100, 150, 100, 0 }, { 100, 300, 0, 300 }, { 300, 300, 384, 300 } };
		// Cases run in a row from wherever the last slide ended; the move checks expect the finger
		// point less the 10 px grab point, whatever the start.
		for (int[] c : cases) {
			touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
			// A press makes the ball fully opaque again, though the previous case left it faded.
			assertEquals(1f, ball.getAlpha(), 0f);
			// Case 1 worked through: the finger at (110, 610) puts the ball at (100, 600); 600
			// lies within 3 × 96 = 288 px of the 800 px bottom, so it slides to y = 800 − 96 =
			// 704.
			touch(ball, MotionEvent.ACTION_MOVE, c[0] + 10, c[1] + 10);
			assertEquals(c[0], ballPlace().x);
			assertEquals(c[1], ballPlace().y);
			// Case 2: y = 150 is within 2 × 96 = 192 of the top, so y becomes 0; case 3: neither
			// edge is near and x = 100 is in the left half, so x becomes 0; case 4: x = 300 is in
			// the right half, so x becomes 480 − 96 = 384.
			touch(ball, MotionEvent.ACTION_UP, c[0] + 10, c[1] + 10);
			// Two seconds cover both the slide to the edge and the fade to 0.6.
			idle(2000);
			assertEquals(c[2], ballPlace().x);
			assertEquals(c[3], ballPlace().y);
			assertEquals(0.6f, ball.getAlpha(), 0.01f);
		}
	}

	@Test
	public void tapOpensTheMenuAndATapOnItsBackgroundClosesIt() throws Exception {
		tapBall();
		// The menu opens through an animation, so the test waits until the first icon shows
		// instead of idling a fixed time.
		TestSupport.waitFor(() -> view(R.id.center_view1).getVisibility() == View.VISIBLE);
		// (480 − 96) / 2 = 192 and (800 − 96) / 2 = 352 are the places that centre the 96 px ball
		// on the display.
		assertEquals(192, ballPlace().x, 10); // the centre, give or take the integer steps
		assertEquals(352, ballPlace().y, 10);
		assertEquals(View.GONE, view(R.id.dot_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.center_layout).getVisibility());
		// The grow animation sits on center_view's parent and must have ended, not merely started,
		// once the icons show.
		Animation grow = ((View) view(R.id.center_view).getParent()).getAnimation();
		assertTrue(grow instanceof ScaleAnimation && grow.hasEnded());
		for (int icon : ICONS) {
			assertEquals(View.VISIBLE, view(icon).getVisibility());
		}

		// A click on the menu background closes it; after the closing second the ball is at x 480,
		// y 0.
		view(R.id.center_layout).performClick();
		idle(1000);
		assertEquals(View.GONE, view(R.id.center_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.center_view1).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.dot_layout).getVisibility());
		assertEquals(480, ballPlace().x);
		assertEquals(0, ballPlace().y);
	}

	@Test
	public void aTapDuringTheSlideOpensTheMenuAfterItAndTheBallReturnsToTheEdge() {
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_MOVE, 110, 310);
		touch(ball, MotionEvent.ACTION_UP, 110, 310);
		// This tap comes straight after the release, while the slide from (100, 300) to the left
		// edge is still running; the menu still opens, and closing returns the ball to the slide's
		// end (0, 300), not to where the tap caught it.
		tapBall();
		idle(1000);
		assertEquals(View.VISIBLE, view(R.id.center_layout).getVisibility());
		assertEquals(192, ballPlace().x, 10);
		view(R.id.center_layout).performClick();
		idle(1000);
		assertEquals(0, ballPlace().x);
		assertEquals(300, ballPlace().y);
	}

	@Test
	public void iconsOpenTheirScreens() {
		// Icons 5 and 6 are left out because they start FacebookInterfaceView only after the
		// server answers, which the share and invite tests cover.
		Object[][] cases = { { 1, ZenrizaPwrdBindView.class, null }, { 2, ZenrizaPwrdAnnouncementWebView.class, "announcement" },
				{ 3, ZenrizaPwrdOrderListView.class, null }, { 4, ZenrizaPwrdAnnouncementWebView.class, "community" },
				{ 7, ZenrizaPwrdActivityView.class, null } };
		for (Object[] c : cases) {
			// Each press closes the menu and idles, so the next press starts from a closed menu.
			press((Integer) c[0]);
			// getNextStartedActivity also removes the start from the queue, so each case sees only
			// its own.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
			if (c[2] != null) {
				// The announcement and community icons open the same web view class and differ
				// only in the suffix on the server's base url.
				assertEquals(server.url + c[2], intent.getStringExtra("ann_url"));
			}
		}
	}

	@Test
	public void shareIconSharesTheServersLinkOnFacebook() throws Exception {
		int toasts = ShadowToast.shownToastCount();
		press(5); // the server has no answer: the flow ends without a toast
		// Measured in real time: idle() moves only the looper's clock, which would not give the
		// request its 500 ms.
		long end = System.currentTimeMillis() + 500; // time for the answer to come back
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		// Without an answer only the begin request goes out; the flow stops before asking for the
		// share text.
		assertEquals(Arrays.asList("/fbShare?type=share_begin"), server.requests);
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// One body serves both paths, so the same fields answer the begin call and the text fetch.
		String body = "{\"code\":\"0\",\"title\":\"t\",\"secondTitle\":\"s\",\"description\":\"d\",\"link\":\"http://x\",\"img\":\"http://y\"}";
		server.answer("/fbShare", body);
		server.answer("/getFBShareText", body);
		facebookFlow(5, 101003);
		assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast()); // no Facebook user

		Session.signIn(new JSONObject(FB_USER));
		// Cleared so the list below holds only the signed-in run.
		server.requests.clear();
		FacebookInterfaceView dialog = facebookFlow(5, 101003);
		// secondTitle becomes the caption and img the picture; title, description and link are not
		// checked here.
		assertEquals("s", dialog.getIntent().getStringExtra("caption"));
		assertEquals("http://y", dialog.getIntent().getStringExtra("picture"));
		// The success toast comes after the final server call, so the test waits for it.
		TestSupport.waitFor(() -> "Shared successfully".equals(ShadowToast.getTextOfLatestToast()));
		// Begin, then the text fetch with an empty type, then success, in that order.
		assertEquals(Arrays.asList("/fbShare?type=share_begin", "/getFBShareText?type=", "/fbShare?type=share_success"),
				server.requests);
	}

	@Test
	public void inviteIconInvitesFacebookFriendsWithTheServersText() throws Exception {
		// postFriends takes both invite events and getPostFriends supplies the message text,
		// mirroring the share flow's two paths.
		server.answer("/postFriends", "{\"code\":\"0\"}");
		server.answer("/getPostFriends", "{\"code\":\"0\",\"text\":\"hi\"}");
		facebookFlow(6, 101007);
		assertEquals("Invitation failed", ShadowToast.getTextOfLatestToast()); // no Facebook user

		Session.signIn(new JSONObject(FB_USER));
		server.requests.clear();
		// The text from getPostFriends lands in the dialog's message extra.
		assertEquals("hi", facebookFlow(6, 101007).getIntent().getStringExtra("message"));
		TestSupport.waitFor(() -> "Invitation sent".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("/postFriends?type=invite_begin", "/getPostFriends?type=", "/postFriends?type=invite_success"),
				server.requests);
	}

	@Test
	public void destroyingTheGameRemovesBothWindows() {
		View menu = view(R.id.center_layout);
		assertTrue(ball.isAttachedToWindow() && menu.isAttachedToWindow());
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10); // a slide under way
		touch(ball, MotionEvent.ACTION_MOVE, 110, 310);
		touch(ball, MotionEvent.ACTION_UP, 110, 310);
		// Destroyed while the slide is still animating; a second of idling then runs whatever is
		// still pending, and neither window may be left attached.
		controller.pause().stop().destroy();
		idle(1000);
		assertFalse(ball.isAttachedToWindow());
		assertFalse(menu.isAttachedToWindow());
	}

	@Test
	public void storedActivityStateHidesTheActivityIcon() throws Exception {
		// The same file and key that ZenrizaPwrdSharePreferencUtil reads with a default of true;
		// false must hide icon 7 while icon 6 stays.
		activity.getSharedPreferences("ZenriZaPwrdSdk", Context.MODE_PRIVATE).edit().putBoolean("activity_state", false).commit();
		tapBall();
		idle(1000);
		assertEquals(View.VISIBLE, view(R.id.center_view6).getVisibility());
		assertEquals(View.GONE, view(R.id.center_view7).getVisibility());
	}

	@Test
	public void facebookInterfaceViewRunsEachTypeAndHandsTheResultOn() throws Exception {
		Session.signIn(new JSONObject(FB_USER));
		RITAIPWRDPlatform platform = RITAIPWRDPlatform.getInstance();
		// Makes the store report success, so the payment type calls paySuccess rather than a
		// failure method.
		platform.setStorePays(true);
		List<String> calls = new ArrayList<String>();
		// One dynamic proxy implements all six listener interfaces and records each method's name;
		// every handler returns null.
		Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RITAIPWRDPlatform.FBLoginListener.class,
				RITAIPWRDPlatform.FBShareTextCallBackListener.class, FacebookDialog.Callback.class, WebDialog.OnCompleteListener.class,
				Request.Callback.class, ZenriZaPwrdPayCallBack.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		platform.fbLoginListener = (RITAIPWRDPlatform.FBLoginListener) listener;
		platform.fbshareTextListener = (RITAIPWRDPlatform.FBShareTextCallBackListener) listener;
		platform.fbphotoCallback = (FacebookDialog.Callback) listener;
		// Both WebDialog listeners share the proxy, so either one firing records onComplete.
		platform.fbLinkCompleteListener = platform.onfbPostFriendsCompleteListener = (WebDialog.OnCompleteListener) listener;
		platform.fbcallback = (Request.Callback) listener;
		platform.zenriZaPwrdPayCallBack = (ZenriZaPwrdPayCallBack) listener;
		// Indexed by type − 101000: type 101000 expects fbLoginCallBack, 101006 paySuccess and
		// 101007 onComplete.
		String[] expected = { "fbLoginCallBack", "onComplete", "onComplete", "onComplete", "onCompleted", "onCompleted", "paySuccess",
				"onComplete" };
		for (int i = 0; i < expected.length; i++) {
			calls.clear();
			// calls is cleared first, so each type must finish the view and call exactly one
			// listener method on its own.
			assertTrue(facebookView(101000 + i).isFinishing());
			assertEquals(Arrays.asList(expected[i]), calls);
		}
	}

	@Test
	public void facebookInterfaceViewClosesOnTheBackBroadcastOrAnActivityResult() {
		FacebookInterfaceView view = facebookView(0);
		// Only type 10016 on this action closes the view; 10005 leaves it open, and idle(0)
		// delivers each queued broadcast without moving the clock.
		activity.sendBroadcast(new Intent(RITAIPWRDPlatform.LOGN_BROAD_RECEIVER_NAME).putExtra("type", 10005));
		idle(0);
		assertFalse(view.isFinishing());
		activity.sendBroadcast(new Intent(RITAIPWRDPlatform.LOGN_BROAD_RECEIVER_NAME).putExtra("type", 10016));
		idle(0);
		assertTrue(view.isFinishing());

		view = facebookView(0);
		// Any activity result finishes the view; request code 1 with no data is enough.
		shadowOf(view).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(view.isFinishing());
	}

	/**
	 * Built through setup, so by return the view has been created, started and resumed and
	 * isFinishing can be checked at once.
	 */
	private FacebookInterfaceView facebookView(int type) {
		Intent intent = new Intent(activity, FacebookInterfaceView.class).putExtra("facebook_type", type);
		return Robolectric.buildActivity(FacebookInterfaceView.class, intent).setup().get();
	}

	/** Presses icon n (1–7) of the opened menu: only its shadow shows; the release closes the menu. */
	private void press(int n) {
		tapBall();
		// A second lets the opening animation finish so the icon is shown and takes touches.
		idle(1000);
		View icon = view(ICONS[n - 1]);
		touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		for (int i = 0; i < SHADOWS.length; i++) {
			// Exactly one shadow shows while pressed, icon n's at index n − 1; press(3), for
			// example, shows account_shadow alone.
			assertEquals(i == n - 1 ? View.VISIBLE : View.GONE, view(SHADOWS[i]).getVisibility());
		}
		touch(icon, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(View.GONE, view(SHADOWS[n - 1]).getVisibility());
		assertEquals(View.GONE, view(R.id.center_layout).getVisibility());
		// Lets the menu finish closing before the caller goes on.
		idle(1000);
	}

	/** Presses icon 5 (share) or 6 (invite) and plays Android's part: builds the FacebookInterfaceView of the given type. */
	private FacebookInterfaceView facebookFlow(int icon, int type) throws Exception {
		press(icon);
		// The dialog starts only after the server's answers come back, so this waits until a start
		// is queued.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		FacebookInterfaceView dialog = TestSupport.startNext(FacebookInterfaceView.class);
		// 0 is the default for a missing extra, and no expected type equals it.
		assertEquals(type, dialog.getIntent().getIntExtra("facebook_type", 0));
		return dialog;
	}

	/**
	 * The ball and menu are windows added through WindowManager, outside the activity's content
	 * view, so the lookup walks every root view Robolectric records for the window manager and
	 * takes the first match.
	 */
	private View view(int id) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (root.findViewById(id) != null) {
				return root.findViewById(id);
			}
		}
		// Failing with the id makes a window that is gone show up as a plain assertion.
		throw new AssertionError("no view " + id);
	}

	/**
	 * The ball's place is its window's x and y in pixels, which is why the tests compare whole
	 * numbers.
	 */
	private WindowManager.LayoutParams ballPlace() {
		return (WindowManager.LayoutParams) view(R.id.dot_layout).getLayoutParams();
	}

	/** A tap: the press, then the release, which clicks. */
	private void tapBall() {
		// Press and release at one point with no move between, so the ball's handler sees a click
		// rather than a drag.
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_UP, 10, 10);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; x and y are view-local, and with no offset the
		// raw coordinates equal them.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(event);
		// recycle returns the event to the pool; it must not be used afterwards.
		event.recycle();
	}

	private static void idle(long ms) {
		// Moves the main looper's clock on by ms and runs every task and animation frame due by
		// then, which is how the tests let slides and fades finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
