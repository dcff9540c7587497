/*
 * Runs MainActivity's version check under Robolectric and checks each update path against what it
 * leaves behind: files under ProjectA, preferences, the paths the TestSupport server was asked
 * for, DownloadManager requests, dialogs and Unity messages. setUp gives each test its own
 * activity and server, and tearDown detaches the log stream and stops the server. Most tests write
 * Data/localinfo.xml with localinfo, register answers with support.answer, call checkVersion and
 * poll isUpdateState until it turns false. Patch tests play the download service with download and
 * wait for each dialog with nextAlert, so their steps must follow the order in which the flow asks
 * for them.
 */
package id.co.brimemex.bs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

/** The update flow as the game drives it through MainActivity, against a loopback update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * The loopback server: url is its base ending in a slash (url + "u" is asked for as "/u/..."),
	 * requests lists the paths asked for in order, and bodies maps a path to the bytes it serves.
	 */
	private TestSupport support;
	private MainActivity activity;
	private File dir;
	private DownloadManager dm;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		support = new TestSupport();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The unpacked game data lives here: Data/localinfo.xml, Data/config/ and a leftover
		// data.zip are all looked up under this folder, not directly under the external files
		// folder.
		dir = new File(activity.getExternalFilesDir(null), "ProjectA");
		dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Holds PatchName and per-URL values; Release is expected to empty it.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@After
	public void tearDown() {
		// Without this, the listener stream set by the first test would keep receiving log lines
		// in later tests.
		ShadowLog.stream = null;
		support.stop();
	}

	@Test
	public void firstStartUnpacksTheBundledDataAndChecksAgain() throws Exception {
		// println may be called from whichever thread logs the unzip, so the list takes writes
		// from that thread while the test later reads it.
		List<String> seen = new CopyOnWriteArrayList<String>();
		// unZipRaw logs UNZIP_FINISH after unpacking, before it leaves state 1: note what the game reads then.
		ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				// The stream receives whole formatted log lines with tag and level in front, so
				// the message is matched at the end.
				if (line.endsWith("UNZIP_FINISH")) {
					seen.add(activity.getCurrentState() + " " + activity.getProgress());
				}
			}
		};
		checkAndWait();

		// Exactly one UNZIP_FINISH, seen while the state was still 1 and progress had already
		// reached 100.
		assertEquals(Arrays.asList("1 100"), seen);
		// Order matters: the unpack runs first, then the update info, then the server list.
		assertEquals(Arrays.asList("unZipRawRun", "downloadUpdateInfoRun", "downloadServerlistRun"), TestSupport.unityMessages());
		assertTrue(new File(dir, "Data/config").isDirectory());
		assertTrue(new File(dir, "Data/localinfo.xml").isFile());
		assertFalse(new File(dir, "data.zip").exists());
		assertEquals(1, activity.getCurrentVersion());
	}

	@Test
	public void olderUnpackedDataOrALeftDataZipIsUnpackedAgain() throws Exception {
		// Local version 0 is older than the bundled data, which unpacks as version 1, so the
		// bundle replaces it.
		localinfo(0, "UpdateInfoURL0", support.url + "u");
		checkAndWait();
		assertEquals("unZipRawRun", TestSupport.unityMessages().get(0));
		assertEquals(1, activity.getCurrentVersion());

		ShadowLog.clear();
		// Resets the finished state so a second checkVersion can start.
		activity.initUpdateState();
		localinfo(1, "UpdateInfoURL0", support.url + "u");
		// Even at the same version 1, a leftover data.zip is enough to force another unpack.
		new File(dir, "data.zip").createNewFile();
		checkAndWait();
		assertEquals("unZipRawRun", TestSupport.unityMessages().get(0));
		assertFalse(new File(dir, "data.zip").exists());
		// The unpacked localinfo pointed here; the bundled one replaced it before any check.
		assertTrue(support.requests.isEmpty());
	}

	@Test
	public void sameVersionReadsTheUpdateInfoFromTheFirstServerThatAnswers() throws Exception {
		// Keys 0 and 2 with no key 1: both are tried in turn, and /a is not registered, so the
		// check moves on to /b.
		localinfo(1, "UpdateInfoURL0", support.url + "a", "UpdateInfoURL2", support.url + "b", "ServerlistURL0", support.url + "s");
		// The update info path is the base URL, then the local version, then updateinfo.xml; here
		// local version 1 gives "/b/1/updateinfo.xml".
		support.answer("/b/1/updateinfo.xml", "<update><version>1</version><tip>Hello</tip></update>");
		support.answer("/s/serverlist.xml", "<servers/>");
		checkAndWait();

		// Not the other platform's node, not the missing UpdateInfoURL1.
		assertEquals(Arrays.asList("/a/1/updateinfo.xml", "/b/1/updateinfo.xml", "/s/serverlist.xml"), support.requests);
		assertEquals(1, activity.getUpdateVersion());
		assertEquals("Hello", activity.getUpdateTip());
	}

	@Test
	public void newerVersionDownloadsThePatchChecksItsMd5AndUnpacksIt() throws Exception {
		byte[] patch = serveUpdate();
		dm.enqueue(new DownloadManager.Request(Uri.parse(support.url))); // takes id 0, which UpdateManager reads as "no download"
		// checkVersion alone, not checkAndWait, because the patch download has to be played by
		// hand before the flow can finish.
		activity.checkVersion();

		download(1, DownloadManager.STATUS_SUCCESSFUL, patch);
		TestSupport.waitFor(() -> !activity.isUpdateState());

		// The patch was fetched from PatchURL1, the only patch address that serveUpdate gives.
		assertEquals(Uri.parse(support.url + "p/patch.zip"), Shadow.<ShadowDownloadManager.ShadowRequest>extract(shadowOf(dm).getRequest(1)).getUri());
		assertEquals("new", new String(Files.readAllBytes(new File(dir, "Data/res/new.txt").toPath())));
		assertEquals(2, activity.getCurrentVersion());
		// After the unpack, the check runs again with the new local version 2.
		assertTrue(support.requests.contains("/u/2/updateinfo.xml"));
	}

	@Test
	public void whenEveryPatchUrlFailsTheAlertOffersHttpOrTheServerList() throws Exception {
		byte[] patch = serveUpdate();
		// Any HTTP retry of the patch in this test first gets these bytes, so its MD5 check also
		// fails.
		support.bodies.put("/p/patch.zip", "corrupt".getBytes());
		dm.enqueue(new DownloadManager.Request(Uri.parse(support.url))); // takes id 0, which UpdateManager reads as "no download"

		// A wrong MD5 fails that address and removes its download. Ignore: the server list.
		activity.checkVersion();
		download(1, DownloadManager.STATUS_SUCCESSFUL, "corrupt".getBytes());
		AlertDialog alert = nextAlert(null, "All patch download addresses failed. Retry over HTTP, or ignore the update?");
		// The failed download was removed from the download manager.
		assertNull(shadowOf(dm).getRequest(1));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !activity.isUpdateState());
		assertTrue(support.requests.contains("/s/serverlist.xml"));

		// Retry with a wrong MD5, then with no answer: the failure alert, whose Ignore goes to the server list.
		for (long id = 2; id <= 3; id++) {
			activity.initUpdateState();
			support.requests.clear();
			activity.checkVersion();
			// A failed download with no file makes the only patch address fail, which brings up
			// the first alert.
			download(id, DownloadManager.STATUS_FAILED, null);
			alert = nextAlert(alert, "All patch download addresses failed. Retry over HTTP, or ignore the update?");
			// The negative button retries over HTTP; the alert that follows appears only because
			// that retry also failed.
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			alert = nextAlert(alert, "The patch download failed or the file is corrupt.");
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestSupport.waitFor(() -> !activity.isUpdateState());
			assertTrue(support.requests.contains("/s/serverlist.xml"));
			// Neither failure changed the installed version.
			assertEquals(1, activity.getCurrentVersion());
			support.bodies.remove("/p/patch.zip");
		}

		// Retry: the patch over HTTP, unpacked, then the check again.
		support.bodies.put("/p/patch.zip", patch);
		activity.initUpdateState();
		activity.checkVersion();
		download(4, DownloadManager.STATUS_FAILED, null);
		alert = nextAlert(alert, "All patch download addresses failed. Retry over HTTP, or ignore the update?");
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> !activity.isUpdateState());
		assertEquals("new", new String(Files.readAllBytes(new File(dir, "Data/res/new.txt").toPath())));
		assertEquals(2, activity.getCurrentVersion());
	}

	@Test
	public void aPatchNameLeftInThePreferencesIsUnpackedFirst() throws Exception {
		localinfo(1, "UpdateInfoURL0", support.url + "u");
		// This copy lies in the external files root, outside ProjectA.
		write(new File(activity.getExternalFilesDir(null), "patch.zip"), patch());
		// commit writes synchronously, so the check that follows already sees PatchName.
		prefs.edit().putString("PatchName", "patch.zip").commit();
		checkAndWait();

		assertEquals("unZipPatchRun", TestSupport.unityMessages().get(0));
		assertFalse(prefs.contains("PatchName"));
		assertTrue(new File(dir, "Data/res/new.txt").isFile());
		// The unpacked patch carried localinfo version 2, so the check asks for
		// "/u/2/updateinfo.xml".
		assertEquals(Arrays.asList("/u/2/updateinfo.xml", "/s/serverlist.xml"), support.requests);

		// One fetched over HTTP lies in the data folder; a name whose file is gone is dropped.
		for (String name : new String[] { "patch.zip", "gone.zip" }) {
			// Remove the root copy so only the data folder copy can be found.
			new File(activity.getExternalFilesDir(null), "patch.zip").delete();
			new File(dir, "Data/res/new.txt").delete();
			write(new File(dir, "patch.zip"), patch());
			prefs.edit().putString("PatchName", name).commit();
			activity.initUpdateState();
			checkAndWait();
			assertEquals(name.equals("patch.zip"), new File(dir, "Data/res/new.txt").isFile());
			assertFalse(prefs.contains("PatchName"));
		}
	}

	@Test
	public void aBundledArchiveThatCannotBeUnpackedIsKeptForTheNextStart() throws Exception {
		// A directory standing where the archive holds a file makes writing that entry fail.
		new File(dir, "Data/localinfo.xml").mkdirs(); // a folder where the archive has a file
		checkAndWait();
		// waitFor only waits for the update to stop, so this sleep leaves time for any later Unity
		// message to show up before the list is checked.
		Thread.sleep(300);
		assertEquals(Arrays.asList("unZipRawRun"), TestSupport.unityMessages());
		assertTrue(new File(dir, "data.zip").isFile());
	}

	@Test
	public void theServerListComesFromTheFirstServerThatAnswersAndEveryFailureGoesOn() throws Exception {
		localinfo(1, "ServerlistURL0", support.url + "s0", "ServerlistURL1", support.url + "s1");
		support.answer("/s1/serverlist.xml", "<servers><s>1</s></servers>");
		checkAndWait();
		assertEquals(Arrays.asList("/s0/serverlist.xml", "/s1/serverlist.xml"), support.requests);
		assertEquals("<servers><s>1</s></servers>", new String(Files.readAllBytes(new File(dir, "Data/config/serverlist.xml").toPath())));

		// Nothing answers: port 1 refuses, this server has no such files, the last update info has no version.
		activity.initUpdateState();
		support.requests.clear();
		// Port 1 refuses connections, so nothing is recorded for it; /u/1 is not registered; /v
		// answers with an update that has no version, which still counts as a failure.
		localinfo(1, "UpdateInfoURL0", "http://127.0.0.1:1/u", "UpdateInfoURL1", support.url + "u", "UpdateInfoURL4", support.url + "v",
				"ServerlistURL0", "http://127.0.0.1:1/s", "ServerlistURL1", support.url + "x");
		support.answer("/v/1/updateinfo.xml", "<update/>");
		checkAndWait();
		assertEquals(Arrays.asList("/u/1/updateinfo.xml", "/v/1/updateinfo.xml", "/x/serverlist.xml"), support.requests);
		// All sources failed, and the check ends in state 11 rather than the 10 that a full
		// success gives.
		assertEquals(11, activity.getCurrentState());
	}

	@Test
	public void releaseAndInitUpdateStateResetTheState() throws Exception {
		localinfo(1, "ServerlistURL0", support.url + "s");
		support.answer("/s/serverlist.xml", "<servers/>");
		checkAndWait();
		// A long stored under the patch URL: initUpdateState keeps it, while Release clears every
		// preference.
		prefs.edit().putLong(support.url + "p/patch.zip", 5).commit();
		activity.initUpdateState();
		assertState(true, 0, 0);
		assertTrue(prefs.contains(support.url + "p/patch.zip"));

		checkAndWait();
		assertState(false, 10, 100);
		activity.Release();
		assertState(true, 0, 0);
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void checkVersionWithoutNetworkTellsUnity() throws Exception {
		// With no active network, the check reports noApnType instead of requesting anything.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		localinfo(1);
		checkAndWait();
		assertEquals("noApnType", TestSupport.unityMessages().get(0));
	}

	private void checkAndWait() throws Exception {
		// checkVersion is expected to return true when it starts a check.
		assertTrue(activity.checkVersion());
		TestSupport.waitFor(() -> !activity.isUpdateState());
	}

	private void assertState(boolean updating, int state, int progress) {
		assertEquals(updating, activity.isUpdateState());
		assertEquals(state, activity.getCurrentState());
		assertEquals(progress, activity.getProgress());
	}

	/** Plays the download service for request id: writes the file where the request put it, then sets the status. */
	private void download(long id, int status, byte[] file) throws Exception {
		// The flow may enqueue the request on another thread, so wait until that id exists.
		TestSupport.waitFor(() -> shadowOf(dm).getRequest(id) != null);
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(id));
		if (file != null) {
			// The file is written where the request's destination URI points, before the status
			// changes.
			write(new File(request.getDestination().getPath()), file);
		}
		// The status is set last so that the flow, on reading it, already finds the file in place.
		request.setStatus(status);
	}

	private AlertDialog nextAlert(AlertDialog last, String message) throws Exception {
		// The dialog is compared by reference to the one seen before; null on the first call
		// accepts any dialog.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		return alert;
	}

	/** Version 1 unpacked; version 2's patch (returned) at PatchURL1 only, with its MD5 in upper case. */
	private byte[] serveUpdate() throws Exception {
		byte[] patch = patch();
		// BigInteger(1, ...) reads the digest as positive, and %032X pads it to 32 upper-case hex
		// digits, so a digest whose first byte is 0x0a keeps its "0A" instead of losing the
		// leading zero.
		String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(patch)));
		localinfo(1, "UpdateInfoURL0", support.url + "u", "ServerlistURL0", support.url + "s");
		// Update info for local version 1 announces version 2 with the patch; the entry for
		// version 2 announces only 2, so the repeated check finds nothing newer.
		support.answer("/u/1/updateinfo.xml", "<update>" + xml(2, "PatchName", "patch.zip", "PatchURL1", support.url + "p/patch.zip", "MD5", md5) + "</update>");
		support.answer("/u/2/updateinfo.xml", "<update>" + xml(2) + "</update>");
		support.answer("/s/serverlist.xml", "<servers/>");
		return patch;
	}

	/** A patch: version 2's localinfo (same servers) and a file in a folder the zip does not list. */
	private byte[] patch() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// The patch carries its own localinfo at version 2, which is how an unpack raises
		// getCurrentVersion.
		zip.putNextEntry(new ZipEntry("Data/localinfo.xml"));
		zip.write(localinfoXml(2, "UpdateInfoURL0", support.url + "u", "ServerlistURL0", support.url + "s").getBytes());
		// There is no entry for the Data/res/ folder, so the unpack has to create the parent
		// folder itself.
		zip.putNextEntry(new ZipEntry("Data/res/new.txt"));
		zip.write("new".getBytes());
		zip.close();
		return bytes.toByteArray();
	}

	/** Writes the unpacked Data/localinfo.xml (and Data/config/). */
	private void localinfo(int version, String... entries) throws Exception {
		new File(dir, "Data/config").mkdirs();
		write(new File(dir, "Data/localinfo.xml"), localinfoXml(version, entries).getBytes());
	}

	/** Platform 1's node after another platform's, which must not be read. */
	private String localinfoXml(int version, String... entries) {
		// local2 has version 9 and points at "/other"; the tests never see those requests, so only
		// the local1 node is read.
		return "<table><local2>" + xml(9, "UpdateInfoURL0", support.url + "other") + "</local2><local1>" + xml(version, entries) + "</local1></table>";
	}

	private static String xml(int version, String... entries) {
		StringBuilder xml = new StringBuilder("<version>" + version + "</version>");
		// entries come as name, value pairs, so their count must be even.
		for (int i = 0; i < entries.length; i += 2) {
			xml.append("<" + entries[i] + ">" + entries[i + 1] + "</" + entries[i] + ">");
		}
		return xml.toString();
	}

	private static void write(File file, byte[] bytes) throws Exception {
		// Creates or overwrites the file; its parent folder must already exist.
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}
}
