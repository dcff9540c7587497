package id.co.brimemex.bs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brimemex.updatemanager.UpdateManager;
import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;
import com.zenriza.pwrd.sdk.util.ZenriZaPwrdUserInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: clean singletons, a loopback HTTP server, the main looper and Unity's messages. */
public final class TestSupport {
	/** Answers by path (the body), or 404. */
	public final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	/** Each request's path and query, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final String url;
	private final HttpServer server;

	/** Starts a server on 127.0.0.1 at an ephemeral port and points the platform's URL at it. */
	public TestSupport() throws Exception {
		// Singletons are cleared first because each test builds a new TestSupport.
		resetSingletons();
		// Port 0 lets the system pick a free port. Backlog 0 takes the system's default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(query == null ? path : path + "?" + query);
			// Answers are matched by path only. The query is logged but never chooses the answer.
			byte[] body = bodies.get(path);
			// As web servers do; UpdateManager skips an answer without a type.
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// A length of -1 sends no body, which suits a 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			// Closing ends the exchange so the client stops waiting.
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// This field is static, so every platform request goes to this server until the next
		// TestSupport replaces it.
		RITAIPWRDPlatform.URL = url;
	}

	public void answer(String path, String body) {
		bodies.put(path, body.getBytes());
	}

	public void stop() {
		server.stop(0);
	}

	/** Clears the app's and the stand-ins' singletons, which outlive a Robolectric test. */
	public static void resetSingletons() throws Exception {
		for (Object[] field : new Object[][] { { SDKManager.class, "mInstance" }, { ZenriZaPwrdUserInfo.class, "mInstance" },
				{ RITAIPWRDPlatform.class, "instance" } }) {
			// Fields are found by name. A renamed field throws NoSuchFieldException here.
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		Session.signIn(null);
		Session.setActiveSession(null);
		// This puts the update manager back to the state the tests start from.
		UpdateManager.bUpdateState = true;
		UpdateManager.UpdateTip = "";
	}

	/** Runs the main looper until the condition holds, failing after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor advances the looper clock by 10 ms and runs what falls due. The sleep gives
			// other threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// This runs whatever the final step posted before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages Unity got so far. */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Every ")" is removed, including any inside the message itself.
			messages.add(item.msg.replace("Main Camera.OnMessage(", "").replace(")", ""));
		}
		return messages;
	}

	/** Plays Android's part: builds the activity that the app asked for last, which must be a cls. */
	public static <T extends Activity> T startNext(Class<T> cls) {
		// This takes the intent off the queue.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
