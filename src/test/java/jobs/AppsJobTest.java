/*
 * Exercises the app list and app loading end to end through AppHarness. launch clears the loader's
 * cache, adds the tasks app and an account holding tasks, gear and old. Each test then adds
 * libraries built by gear, signs in and drives the screen. Checks read the screen text, the saved
 * <id>.js in the activity's files folder and, through columns, the user's database. await polls
 * because apps load on a background thread, and stop restores the locale one test changes.
 */
package jobs;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.library.AppLoader;
import start.AppHarness;

// Jobs 7 and 8: the app list (the toolbar's home icon -> Home.applist -> App.getList), opening an
// app from it (App.openApp -> AppLoader), an expired library blocked with UpgradeRequired; apps
// of the system_library channel downloaded (POST /v2/getapp), their Config.tables created and
// altered and their <id>.js saved.
@RunWith(RobolectricTestRunner.class)
public class AppsJobTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	// a library's name is its apptitle's label for the device language ("en" else)
	static String gear(String version, String columns) {
		// This builds a library script whose main titles the screen Gear v<version> and lists the
		// name column of part. columns is a semicolon list such as id;name;size INTEGER, placed in
		// Config.tables.
		return "Config.appid = \"Gear\";\nConfig.version = \"" + version + "\";\nConfig.title = \"Gear\";\n"
				+ "Config.tables[\"part\"] = '" + columns + "';\n"
				+ "function main() { Toolbar.setTitle('Gear v" + version + "'); List.setEmpty('No parts'); List.bindItems('part', 'name', null, null); List.show(); }\n";
	}

	@Before
	public void launch() throws Exception {
		// AppLoader's script cache is static: a test's apps would stay in it for the next test
		new AppLoader(null).clearCache();
		// The harness starts from start/data, and the server keeps its files in a new temporary
		// folder.
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		String tasks = new String(Files.readAllBytes(new File("start/data/apps/tasks.js").toPath()), "UTF-8");
		// apptitle labels the app per language, so en:Tasks|de:Aufgaben reads Aufgaben under
		// German. apprank 2 sets its place in the list.
		app.server.addApp("tasks", tasks, new JSONObject().put("apptitle", "en:Tasks|de:Aufgaben").put("apprank", "2"));
		// The account holds three app ids, but until a test adds gear or old only tasks exists on
		// the server.
		app.server.addAccount(new JSONObject().put("email", "two@example.com").put("password", "pw2").put("userid", "u2")
				.put("companyId", "c1").put("name", "Two").put("apps", new org.json.JSONArray("[\"tasks\",\"gear\",\"old\"]")));
	}

	@After
	public void stop() {
		app.stop();
		// The German default set by one test would otherwise stay in force for the next.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void appListOpensAnAppAndBlocksAnExpiredOne() throws Exception {
		// The old app is marked expired, and Old app is its English label.
		app.server.addApp("old", gear("1", "id;name").replace("Gear", "Old"), new JSONObject().put("apptitle", "en:Old app").put("expired", 1));
		app.signIn("two@example.com", "pw2");
		// The toolbar's home icon opens the app list.
		app.activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		await("Old app");
		assertTrue(app.screen(), app.screen().contains("Tasks"));

		// The expired app must be blocked with the update notice, and after OK, tasks still opens.
		app.act("tap Old app");
		await("Please update the app to continue");
		app.act("tap OK", "tap Tasks");
		await("Check the pump");
	}

	@Test
	public void syncedLibraryIsDownloadedItsTablesCreatedThenAltered() throws Exception {
		app.signIn("two@example.com", "pw2");
		app.server.addApp("gear", gear("1", "id;name"), new JSONObject().put("apptitle", "en:Gear"));
		// This is a row for company c1's gear.part. Locally it lands in gear_part, as columns
		// reads it.
		app.server.putRow("c1", "gear.part", new JSONObject().put("id", "p1").put("name", "Valve"));
		app.act("js App.sync()", "js App.openApp('gear')");
		await("Valve");
		assertTrue(script("gear").contains("Config.version = \"1\""));
		assertEquals("id name", columns("gear_part"));

		// Version 2 adds a size column. The next sync must alter the existing table and keep the
		// Valve row.
		app.server.addApp("gear", gear("2", "id;name;size INTEGER"), new JSONObject().put("apptitle", "en:Gear"));
		app.act("js App.sync()", "js App.openApp('gear')");
		await("Gear v2");
		assertTrue(app.screen(), app.screen().contains("Valve"));
		assertTrue(script("gear").contains("Config.version = \"2\""));
		// table_info lists columns in table order, so the new column comes last.
		assertEquals("id name size", columns("gear_part"));
	}

	// ranked first (rank 0 and no rank sort last, by title), named in the device language, then
	// in english, then the script's title when the library has no apptitle
	@Test
	public void appListIsRankedAndNamedForTheLanguage() throws Exception {
		// gear has no apptitle or rank, so it is named by its script's title, Gear. old has rank
		// 0.
		app.server.addApp("gear", gear("1", "id;name"), null);
		app.server.addApp("old", gear("1", "id;name").replace("Gear", "Old"), new JSONObject().put("apptitle", "en:Old app").put("apprank", "0"));
		app.signIn("two@example.com", "pw2");
		// The locale is set before the list is built, so tasks is named Aufgaben, and old, with
		// only an English label, is named Old app.
		Locale.setDefault(Locale.GERMAN);
		app.act("js Home.applist()");
		await("Aufgaben");
		String screen = app.screen();
		int tasks = screen.indexOf("Aufgaben"), gear = screen.indexOf("Gear"), old = screen.indexOf("Old app");
		// Ranked tasks comes first, then gear and old, which both sort last, by title.
		assertTrue(screen, tasks >= 0 && gear > tasks && old > gear);
	}

	// with the memory cache empty (as after a restart) an app is read from its saved <id>.js; a
	// saved script without Config.version is deleted, the app isn't opened, and the forced sync
	// that follows downloads it again
	@Test
	public void savedScriptIsLoadedFromItsFileAndAnUnparsableOneDeleted() throws Exception {
		app.server.addApp("gear", gear("1", "id;name"), new JSONObject().put("apptitle", "en:Gear"));
		app.signIn("two@example.com", "pw2");
		// With the cache empty, openApp must read gear.js from the files folder.
		forgetLoadedApps();
		app.act("js App.openApp('gear')");
		await("Gear v1");

		app.act("js App.openApp('tasks')");
		await("Check the pump");
		File saved = new File(app.activity.getFilesDir(), "gear.js");
		// This rewrites the saved script without its Config.version line.
		Files.write(saved.toPath(), gear("1", "id;name").replace("Config.version = \"1\";", "").getBytes("UTF-8"));
		forgetLoadedApps();
		app.act("js App.openApp('gear')");
		// The open is refused and the tasks screen stays. By then the forced sync has saved a
		// gear.js that again holds a version.
		assertTrue(app.screen(), app.screen().contains("Check the pump"));
		assertTrue(script("gear").contains("Config.version"));
		app.act("js App.openApp('gear')");
		await("Gear v1");
	}

	// ---------------------------------------------------------------- helpers

	/** Empties AppLoader's memory cache (a restart does) */
	private static void forgetLoadedApps() throws Exception {
		// Reflection reaches the private static cache field, and get(null) reads it because the
		// field is static.
		java.lang.reflect.Field cache = AppLoader.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/** Waits (up to 10 s) until the screen shows the text: an app loads on a background thread */
	private void await(String text) throws Exception {
		// 200 rounds of wait 50 give about ten seconds. The assert after the loop then fails with
		// the screen text as its message.
		for (int i = 0; i < 200 && !app.screen().contains(text); i++) app.act("wait 50");
		assertTrue(app.screen(), app.screen().contains(text));
	}

	private String script(String appId) throws Exception {
		return new String(Files.readAllBytes(new File(app.activity.getFilesDir(), appId + ".js").toPath()), "UTF-8");
	}

	private String columns(String table) {
		// This opens the user's database, named for user u2, straight from its file. Flags 0 mean
		// read-write.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.activity.getDatabasePath("rennevan.u2").getPath(), null, 0);
		StringBuilder sb = new StringBuilder();
		// Column 1 of table_info is the column name, and names are joined with single spaces.
		try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (c.moveToNext()) sb.append(sb.length() > 0 ? " " : "").append(c.getString(1));
		} finally {
			db.close();
		}
		return sb.toString();
	}
}
