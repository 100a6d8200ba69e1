/*
 * Drives the tasks app through AppHarness against a local server and checks sync and the page
 * scripts' Query calls. Each test signs in, which starts a forced sync, then runs script lines
 * through act. It reads results either from the server's rows with app.server.getRow or from
 * inside the page with eval, which alerts JSON.stringify of an expression and reads the dialog
 * text. act reaches the app's sync task by reflection and waits while it runs, so no assertion
 * sees a half-done sync. Setup puts row t3 on the server before sign-in, so every test starts with
 * it on the device.
 */
package jobs;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.AppController;
import app.data.LocalDataStore;
import app.util.BackgroundTask;
import start.AppHarness;

// Jobs 11-14: sync (App.sync, pull-to-refresh, automatic sync, 403, gcmid), the page scripts'
// local reads and writes (Query of include.js over _Query) and remote calls, against the server
// stand-in; the tasks app's table "item" is tasks.item on the server.
@RunWith(RobolectricTestRunner.class)
public class DataJobTest {

	/**
	 * A fresh folder per test, so server rows and accounts.json never carry over from one test to
	 * the next.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;
	private File serverDir;

	@Before
	public void launch() throws Exception {
		serverDir = tmp.newFolder("server");
		// The harness reads the app data from start/data and keeps server state in serverDir;
		// accounts() and some tests read and rewrite accounts.json there directly.
		app = new AppHarness(new File("start/data"), serverDir);
		// t3 is put on the server before sign-in, so the first sync must bring it; its done=1 and
		// geo value are what localReads' count, nearest and nearby queries find.
		app.server.putRow("c1", "tasks.item", row("t3", "Gate").put("done", 1).put("geo", "51.5,-0.12"));
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void syncSendsTheOutboxAndBringsTablesRowsAndDeletions() throws Exception {
		signIn();
		assertTrue(app.screen(), app.screen().contains("Gate"));
		// The server table is tasks.note, but the page reads it as note, so this also checks that
		// the server's prefix is dropped on the device.
		app.server.putRow("c1", "tasks.note", row("n1", "A note"));
		app.server.putRow("c1", "tasks.item", row("t5", "Later").put("due", "2026-12-24"));
		// Another device's DELETE of t2 is already on the server, so the device's next sync must
		// remove its local t2, which the count of 0 below checks.
		otherDevice(new JSONObject().put("_table", "tasks.item").put("_type", "DELETE").put("id", "t2"));
		// The insert is queued locally; one App.sync both sends it and brings the server's new
		// rows and the deletion.
		act("js Query.insert('item', {id: 'mine', name: 'Mine', done: 0})", "js App.sync()");

		assertEquals("Mine", app.server.getRow("c1", "tasks.item", "mine").getString("name"));
		// The expected JSON is the one note row, t5 with only the two asked columns, and 0 for the
		// deleted t2.
		assertEquals("[[{\"id\":\"n1\",\"name\":\"A note\"}],{\"id\":\"t5\",\"due\":\"2026-12-24\"},0]",
				eval("[Query.select('note', 'id;name', null, null), Query.select('item', 'id;due', \"id='t5'\", null)[0],"
						+ " Query.count('item', \"id='t2'\")]"));
	}

	@Test
	public void forcedSyncAfterSignInShowsItsProgress() throws Exception {
		// Extra rows make the forced sync after sign-in long enough to report progress; 100 of
		// them plus t1, t2 and t3 give the count of 103 below.
		for (int i = 0; i < 100; i++) app.server.putRow("c1", "tasks.item", row("bulk" + i, "Bulk " + i));
		signIn();
		String messages = "";
		// Every progress dialog's message is joined with a trailing "|", so the pattern needs at
		// least one message ending in digits and "%".
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof android.app.ProgressDialog)
				messages += org.robolectric.Shadows.shadowOf((android.app.ProgressDialog) d).getMessage() + "|";
		}
		assertTrue(messages, messages.matches(".*\\d+%\\|.*"));
		assertEquals("103", eval("Query.count('item', null)"));
	}

	@Test
	public void automaticSyncAndPullToRefresh() throws Exception {
		signIn();
		// After main() runs, the inserted row is on the server although App.sync was never called.
		act("js Query.insert('item', {id: 'auto', name: 'Automatic'})", "js main()");
		assertNotNull(app.server.getRow("c1", "tasks.item", "auto"));

		app.server.putRow("c1", "tasks.item", row("t6", "Pulled"));
		// find walks the decor view tree depth first and gives the first SwipeRefreshLayout.
		SwipeRefreshLayout pull = find(app.activity.getWindow().getDecorView(), SwipeRefreshLayout.class);
		assertTrue(pull.isEnabled());
		((SwipeRefreshLayout.OnRefreshListener) pull.getParent()).onRefresh();
		// The refresh above is started on the layout's parent as its listener; act with no lines
		// only waits out the sync it started.
		act();
		assertTrue(app.screen(), app.screen().contains("Pulled"));
	}

	@Test
	public void failedSyncKeepsTheOutboxForTheNextOne() throws Exception {
		signIn();
		// The port is kept so the server can come back at the same address the app already uses.
		int port = new URL(app.url).getPort();
		// With the server down the sync fails, and the inserted row must stay queued for the next
		// one.
		app.server.stop();
		act("js Query.insert('item', {id: 'kept', name: 'Kept'})", "js App.sync()");
		app.server.start(port);
		act("js App.sync()");
		assertEquals("Kept", app.server.getRow("c1", "tasks.item", "kept").getString("name"));
	}

	@Test
	public void syncWhoseAnswerBreaksOffStillOpensItsPage() throws Exception {
		signIn();
		// dropAfter serves an answer that breaks off after this JSON prefix, inside the channels
		// array; the callback script passed to App.sync must still run.
		com.sun.net.httpserver.HttpServer cut = app.dropAfter("{\"lastBuildDate\": 5, \"channels\": [");
		act("js App.sync(\"App.alert('synced')\")");
		// stop(0) ends the cutting server without waiting for open exchanges.
		cut.stop(0);
		assertTrue(app.screen(), app.screen().contains("synced"));
	}

	// opening an app not on the device forces a sync: a row changed on the server meanwhile comes
	@Test
	public void forcedSyncTakesARowChangedOnTheServer() throws Exception {
		signIn();
		// t1 changes on the server after the sign-in sync, so only a further sync can bring the
		// new name.
		app.server.putRow("c1", "tasks.item", row("t1", "Pump checked"));
		act("js App.openApp('nothere')");
		assertEquals("[{\"name\":\"Pump checked\"}]", eval("Query.select('item', 'name', \"id='t1'\", null)"));
	}

	@Test
	public void forbiddenSyncLogsOut() throws Exception {
		signIn();
		JSONArray accounts = accounts();
		// The server keeps tokens in accounts.json; changing the stored one makes it refuse the
		// token the app sends, and the app must then go back to the account screen.
		accounts.getJSONObject(0).put("token", "revoked");
		Files.write(new File(serverDir, "accounts.json").toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
		act("js App.sync()");
		assertTrue(app.screen(), app.screen().contains("Create account"));
	}

	@Test
	public void pushTokenGoesWithTheFirstSyncOnly() throws Exception {
		// The notification token is set before sign-in, so the first sync sends it as gcmid.
		auth.AccountStore.setNotifToken("push-1");
		signIn();
		JSONArray accounts = accounts();
		assertEquals("push-1", accounts.getJSONObject(0).optString("gcmid"));
		// gcmid is removed from the stored account and another sync runs; its absence afterwards
		// shows later syncs don't send the token again.
		accounts.getJSONObject(0).remove("gcmid");
		Files.write(new File(serverDir, "accounts.json").toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
		act("js App.sync()");
		assertFalse(accounts().getJSONObject(0).has("gcmid"));
	}

	@Test
	public void localReads() throws Exception {
		signIn();
		// In order: done=0 or non-empty geo by name gives t1 and t3; t2's full row; the distinct
		// done values; done=1 rows with done formatted as price; t3 as nearest, its point 0.0001
		// degrees of latitude, about 11 m, from the one asked within 100; 2 rows with done=1; a
		// count per done value; the ids list; id:name pairs in name order; only t3 nearby; and t1
		// for "pump".
		assertEquals("[[{\"id\":\"t1\",\"name\":\"Check the pump\"},{\"id\":\"t3\",\"name\":\"Gate\"}],"
				+ "{\"id\":\"t2\",\"name\":\"Order filters\",\"done\":1,\"geo\":\"\"},"
				+ "[{\"done\":0},{\"done\":1}],"
				+ "[{\"name\":\"Gate\",\"cost\":\"$1\"},{\"name\":\"Order filters\",\"cost\":\"$1\"}],"
				+ "{\"id\":\"t3\",\"name\":\"Gate\",\"done\":1,\"geo\":\"51.5,-0.12\"},"
				+ "2,{\"0\":1,\"1\":2},\"('t2','t3')\",\"t1:Check the pump|t3:Gate|t2:Order filters\","
				+ "\"t3:Gate\",[{\"id\":\"t1\",\"name\":\"Check the pump\"}]]",
				eval("[Query.select('item', 'id;name', 'done=0 OR geo!=\\'\\'', 'name'), Query.selectId('item', 't2'),"
						+ " Query.selectDistinct('item', 'done', null), Query.selectFormat('item', 'name;Format.price(done) AS cost', 'done=1', 'name'),"
						+ " Query.selectNearest('item', '51.5001,-0.12', '100', null), Query.count('item', 'done=1'),"
						+ " Query.countGroup('item', 'done', null), Query.ids('item', 'done=1'), Query.options('item', null),"
						+ " Query.optionsNearby('item', null, '51.5001,-0.12', '100'), Query.search('item', 'pump', 'name', null, null)]"));
	}

	@Test
	public void localWritesGoUpThroughTheOutbox() throws Exception {
		// t4 exists on the server before sign-in, so updateId has a row that is on both sides.
		app.server.putRow("c1", "tasks.item", row("t4", "Paint").put("done", 0));
		signIn();
		// Each write kind is queued, and one sync at the end sends them all; deleteWhere on name
		// 'Gate' removes t3.
		act("js Query.insert('item', {id: 'n1', name: 'New one', done: 0})",
				"js Query.update('item', {name: 'Filters ordered'}, \"id='t2'\")",
				"js Query.updateId('item', 't4', 'name', 'Repaint')",
				"js Query.deleteId('item', 't1')",
				"js Query.deleteWhere('item', \"name='Gate'\")",
				"js App.sync()");
		assertEquals("New one", app.server.getRow("c1", "tasks.item", "n1").getString("name"));
		assertEquals("Filters ordered", app.server.getRow("c1", "tasks.item", "t2").getString("name"));
		assertEquals("Repaint", app.server.getRow("c1", "tasks.item", "t4").getString("name"));
		assertNull(app.server.getRow("c1", "tasks.item", "t1"));
		assertNull(app.server.getRow("c1", "tasks.item", "t3"));

		// restoreId brings back the deleted t1, and the next sync puts it on the server again.
		act("js Query.restoreId('item', 't1')", "js App.sync()");
		assertNotNull(app.server.getRow("c1", "tasks.item", "t1"));
		assertEquals("1", eval("Query.count('item', \"id='t1'\")"));
	}

	@Test
	public void remoteCalls() throws Exception {
		signIn();
		// t1 is deleted and synced first, so selectArchived has a row to give.
		act("js Query.deleteId('item', 't1')", "js App.sync()");
		// Query.json posts to a server path and gives its JSON answer; an unknown path gives an
		// empty object.
		assertEquals("[{\"action\":\"ENTERPASSWORD\"},{},[{\"id\":\"t1\",\"name\":\"Check the pump\"}]]",
				eval("[Query.json('" + app.url + "/v3/logon', {email: 'demo@example.com'}), Query.json('" + app.url + "/nothing', {}),"
						+ " Query.selectArchived('item', 'id;name', null)]"));
	}

	// ---------------------------------------------------------------- helpers

	/** Signs in and waits for the start app's list, which the forced sync after the logon brings */
	private void signIn() throws Exception {
		app.signIn("demo@example.com", "demo123");
		// Polls at most 200 times 50 ms, about 10 s, for the list the sign-in sync brings, letting
		// the app settle between tries.
		for (int i = 0; i < 200 && !app.screen().contains("Check the pump"); i++) {
			Thread.sleep(50);
			app.quiet();
		}
		// With no lines, act only waits out a sync still running.
		act();
	}

	/**
	 * The actions, each followed by a wait while a sync runs: its task is marked running when
	 * asked for, but its thread may not have started when the harness finds the app quiet
	 */
	private void act(String... lines) throws Exception {
		// The sync task sits in AppController's private dataStore and LocalDataStore's private
		// changeLog; renaming either field breaks every test here.
		java.lang.reflect.Field store = AppController.class.getDeclaredField("dataStore");
		java.lang.reflect.Field task = LocalDataStore.class.getDeclaredField("changeLog");
		store.setAccessible(true);
		task.setAccessible(true);
		BackgroundTask sync = (BackgroundTask) task.get(store.get(AppController.getInstance()));
		// The loop runs once more than there are lines, and that last pass only waits, so act()
		// with no arguments still waits for a running sync.
		for (int i = 0; i <= lines.length; i++) {
			if (i < lines.length) app.act(lines[i]);
			// isRunning is checked every 50 ms, letting the app settle between checks, until the
			// sync task reports it has finished.
			while (sync.isRunning()) {
				Thread.sleep(50);
				app.quiet();
			}
		}
		app.quiet();
	}

	/** The JSON of a page script's expression, shown by App.alert */
	private String eval(String expression) throws Exception {
		act("js App.alert(JSON.stringify(" + expression + "))");
		String screen = app.screen();
		// back closes the alert before the checks, so a failed check leaves no dialog open.
		act("back");
		assertTrue(screen, screen.startsWith("[dialog]\n"));
		// JSON.stringify puts its output on one line, so the dialog's second line holds all of it.
		return screen.split("\n")[1];
	}

	private static JSONObject row(String id, String name) throws Exception {
		// Only id and name; callers chain put for more columns.
		return new JSONObject().put("id", id).put("name", name);
	}

	private JSONArray accounts() throws Exception {
		// Read again on each call, so it always shows the server's latest write of the file.
		return new JSONArray(new String(Files.readAllBytes(new File(serverDir, "accounts.json").toPath()), StandardCharsets.UTF_8));
	}

	/** A change synced by another device of the same user */
	private void otherDevice(JSONObject item) throws Exception {
		// Posts straight to /v2/sync with the first account's bearer token and lastBuildDate 1,
		// the way a second device of the same user would.
		HttpURLConnection c = (HttpURLConnection) new URL(app.url + "/v2/sync").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Bearer " + accounts().getJSONObject(0).getString("token"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("lastBuildDate", 1).put("items", new JSONArray().put(item)).toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/**
	 * Depth-first search: the view itself, then each child in order; null when nothing matches.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
