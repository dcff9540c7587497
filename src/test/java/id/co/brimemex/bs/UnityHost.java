package id.co.brimemex.bs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.facebook.Session;
import com.zenriza.pwrd.sdk.RITAIPWRDPlatform;

/**
 * The start: plays the Unity engine's part. It starts MainActivity, then makes each call of the
 * file named by -Dunity.calls (a MainActivity method's name and its arguments, tab-separated, one
 * call a line; "wait<TAB>MS" lets MS milliseconds pass with the main looper running;
 * "account<TAB>PLAYID<TAB>USERNAME<TAB>TOKEN<TAB>TYPE" gives the platform's sign-in that account;
 * "facebookUser<TAB>JSON" signs that Facebook user in), starts each of the app's activities that a call asked Android for, and prints each call's result and every
 * message that Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private int messagesPrinted = 0;

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(0);
		String calls = System.getProperty("unity.calls");
		// Without the property, no calls are made and only start-up runs.
		List<String> lines = calls == null ? java.util.Collections.<String>emptyList() : Files.readAllLines(Paths.get(calls));
		for (String line : lines) {
			String[] words = line.split("\t");
			// Blank lines and lines starting with a tab are skipped.
			if (words[0].trim().isEmpty()) {
				continue;
			}
			if (words[0].equals("wait")) {
				// For example, "wait<TAB>500" runs the looper for about half a second of real
				// time.
				settle(Long.parseLong(words[1].trim()));
				continue;
			}
			if (words[0].equals("account")) {
				RITAIPWRDPlatform.getInstance().setAccount(words[1], words[2], words[3], words[4]);
				continue;
			}
			if (words[0].equals("facebookUser")) {
				Session.signIn(new JSONObject(words[1]));
				continue;
			}
			// A void method's result prints as null.
			Object result = call(activity, words);
			System.out.println("call " + line.replace('\t', ' ') + " -> " + result);
			settle(0);
		}
	}

	private Object call(MainActivity activity, String[] words) throws Exception {
		// getMethods includes inherited public methods. The first one with the right name and
		// argument count wins, so overloads of equal arity are not told apart.
		for (Method method : MainActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
				continue;
			}
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String word = words[i + 1];
				// Only int, long and boolean are converted, and any other parameter gets the raw
				// string. Boolean.valueOf reads anything but "true" as false.
				args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == long.class ? Long.valueOf(word)
						: types[i] == boolean.class ? Boolean.valueOf(word) : word;
			}
			return method.invoke(activity, args);
		}
		throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
	}

	/** Runs the main looper for ms milliseconds, starting the activities asked for on the way. */
	private void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The do-while runs one pass even when ms is 0.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent intent;
			// The queue is drained, so activities started by a newly set-up activity are built in
			// the same pass.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				System.out.println("Android starts " + intent);
				// Implicit intents, such as a browser view, have no component and are only
				// printed.
				if (intent.getComponent() != null) {
					Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				}
			}
			List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
			// messagesPrinted persists across passes and calls, so each message prints once.
			for (; messagesPrinted < messages.size(); messagesPrinted++) {
				System.out.println("Unity got " + messages.get(messagesPrinted).msg);
			}
			// The loop sleeps only when waiting, so settle(0) makes a single pass.
			Thread.sleep(ms > 0 ? 10 : 0);
		} while (System.currentTimeMillis() < end);
	}
}
