/*
 * Tests moving between pages of script apps: row taps, the previous/next bar, back and long back,
 * the History calls, and intents that open a call, switch accounts or share text. Two apps are
 * registered on the server for one account. Nav's main lists three rows that open Nav.detail.
 * Notes lists and shows notes from its notes table. Tests sign in, push intents straight into the
 * activity's onNewIntent, and wait for text with await, because apps load on a background thread.
 * pageStateMatchesItsHistory works on a PageState alone, without the activity.
 */
package jobs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.account.PageState;
import app.library.AppLoader;
import com.rennevan.BaseActivity;
import start.AppHarness;
import ui.widget.PrevNextBar;

// Jobs 9 and 10: page navigation and history (rows' calls pushed on the stack, the toolbar's
// previous/next through the rows matching the page's function, back key, long back press,
// _History) and incoming intents (?func=&companyId= links, FUNC_CALL/COMPANY_ID extras, shared
// text saved as a note of the Notes app and opened with Notes.viewNote).
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	/**
	 * Nav.detail sets the nextprevious toolbar style, so previous/next walk the main rows that
	 * call Nav.detail; Nav.inner puts History.count() in its title, so tests can read the stack
	 * depth from the screen.
	 */
	static final String NAV = "Config.appid = \"Nav\";\nConfig.version = \"1\";\nConfig.title = \"Nav\";\nvar Nav = {};\n"
			+ "Config.tables[\"tree\"] = 'id;name';\n"
			+ "Nav.trees = function () { List.bindItems('tree', 'name', null, 'Nav.detail(this.id)'); List.show(); };\n"
			+ "function main() { Toolbar.setTitle('Nav main'); List.addItems([_row('Row A', \"Nav.detail('a')\"),"
			+ " _row('Row B', \"Nav.detail('b')\"), _row('Row C', \"Nav.detail('c')\")]); List.show(); }\n"
			+ "function _row(label, call) { return { type: 1, label: label, onclick: call }; }\n"
			+ "Nav.detail = function (id) { Toolbar.setTitle('Detail ' + id); Toolbar.setStyle('nextprevious');"
			+ " List.addItems([_row('Inner ' + id, \"Nav.inner('\" + id + \"')\")]); List.show(); };\n"
			+ "Nav.inner = function (id) { Toolbar.setTitle('Inner page ' + id + ' of ' + History.count()); List.addItems([]); List.show(); };\n";

	// the shared text goes into the notes_notes table as a note, the Notes app shows it
	static final String NOTES = "Config.appid = \"Notes\";\nConfig.version = \"1\";\nConfig.title = \"Notes\";\n"
			+ "Config.tables[\"notes\"] = 'id;creator;creationdate;description;notebookid;contactid';\nvar Notes = {};\n"
			+ "function main() { List.bindItems('notes', 'description', null, null); List.show(); }\n"
			+ "Notes.list = function () { Toolbar.setTitle('All notes'); List.bindItemSubtitles('notes', 'description', null, 'description', null); List.show(); };\n"
			+ "Notes.viewNote = function (id) { var n = Query.selectId('notes', id); Toolbar.setTitle('Note');"
			+ " List.addItems([{ type: 11, label: 'Text', value: n.description }]); List.show(); };\n";

	@Before
	public void launch() throws Exception {
		new AppLoader(null).clearCache(); // its cache is static: kept from test to test
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		app.server.addApp("nav", NAV, new JSONObject().put("apptitle", "en:Nav"));
		app.server.addApp("notes", NOTES, new JSONObject().put("apptitle", "en:Notes"));
		// The account has three apps; its user id u2 also names the local database that noteId
		// reads.
		app.server.addAccount(new JSONObject().put("email", "two@example.com").put("password", "pw2").put("userid", "u2")
				.put("companyId", "c1").put("name", "Two").put("apps", new JSONArray("[\"tasks\",\"nav\",\"notes\"]")));
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void rowsPreviousNextBackAndLongBack() throws Exception {
		app.signIn("two@example.com", "pw2");
		app.act("js App.openApp('nav')");
		await("Row B");
		app.act("tap Row B");
		await("Inner b");
		// 2 of 3: Row B is the second of the three main rows whose call matches Nav.detail.
		assertTrue(app.screen(), app.screen().contains("2 of 3"));

		PrevNextBar bar = prevNext();
		bar.nextButton.performClick();
		await("Inner c");
		// On the last row the next button is hidden but keeps its space: INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, bar.nextButton.getVisibility());
		bar.previousButton.performClick();
		await("Inner b");
		app.act("js History.next()");
		await("Inner c");
		app.act("js History.previous()");
		await("Inner b");

		app.act("tap Inner b");
		// The count is still 2 after all the previous/next moves, so those moves did not add
		// entries to the history.
		await("Inner page b of 2");
		app.act("back");
		await("Inner b");
		app.act("back");
		// Two backs return to main, which still shows its rows.
		await("Row C");

		app.act("tap Row A", "tap Inner a");
		await("Inner page a of 2");
		// The long back press is sent straight to the activity; it reaches the main page in one
		// step, skipping the detail page.
		app.activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.quiet();
		await("Row C");

		// History.add pushes a call without showing it; reload then shows it, and the count of 2
		// is main plus the added entry.
		app.act("js History.add(\"Nav.inner('q')\")", "js History.reload()");
		await("Inner page q of 2");
		app.act("js History.back()");
		await("Row C");
		app.act("back");
		// Back on the main page, with nothing below it, finishes the activity.
		assertTrue(app.activity.isFinishing());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // as the start draws
	public void boundRowOpensItsRecordAtItsPositionAndTheButtonsTellPreviousFromNext() throws Exception {
		// Each entry is id:name, split on the colon into the tree row's two fields.
		for (String tree : new String[] {"t1:Ash", "t2:Birch", "t3:Cedar"})
			app.server.putRow("c1", "nav.tree", new JSONObject().put("id", tree.split(":")[0]).put("name", tree.split(":")[1]));
		app.signIn("two@example.com", "pw2");
		app.act("js App.openApp('nav')", "js Nav.trees()");
		await("Birch");
		app.act("tap Birch");
		await("Inner t2");
		// The bound row opens at its place among the bound records: Birch is second of three.
		assertTrue(app.screen(), app.screen().contains("2 of 3"));
		PrevNextBar bar = prevNext();
		bar.nextButton.performClick();
		await("Inner t3");
		// sameAs compares pixels, so the two buttons must carry images that differ; native
		// graphics mode makes the bitmaps hold real pixels.
		android.graphics.Bitmap previous = ((android.graphics.drawable.BitmapDrawable) bar.previousButton.getDrawable()).getBitmap();
		assertFalse(previous.sameAs(((android.graphics.drawable.BitmapDrawable) bar.nextButton.getDrawable()).getBitmap()));
	}

	@Test
	public void linksExtrasAndSharedText() throws Exception {
		app.signIn("two@example.com", "pw2");
		// The link's func and companyId query parameters run Nav.detail('c') for company c1.
		intent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open?func=Nav.detail('c')&companyId=c1")));
		await("Inner c");

		intent(BaseActivity.createLaunchIntent(app.activity, "Nav.inner('z')", null));
		await("Inner page z of 1"); // the app's main() is below it

		// a stream shared as text/plain without the text makes no note
		intent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1")));
		intent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Remember the milk"));
		await("Remember the milk");
		app.act("js App.sync()");
		// The note reaches the server only after App.sync; noteId takes its id from the local
		// database.
		assertTrue(app.server.getRow("c1", "notes.notes", noteId()).toString().contains("Remember the milk"));
	}

	// offline (no sync brings the note back), a note shared after the notes list was shown is in
	// that list when it shows again
	@Test
	public void sharedTextJoinsANotesListShownBefore() throws Exception {
		app.signIn("two@example.com", "pw2");
		intent(BaseActivity.createLaunchIntent(app.activity, "Notes.list()", null));
		await("All notes");
		// With the server stopped no sync can bring the note, so the list must show it from the
		// local save.
		app.server.stop();
		intent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Remember the milk"));
		await("Remember the milk");
		intent(BaseActivity.createLaunchIntent(app.activity, "Notes.list()", null));
		await("All notes");
		assertTrue(app.screen(), app.screen().contains("Remember the milk"));
	}

	// the call comes for a company of another account the user signed in to: that account is
	// activated first
	@Test
	public void extrasForAnotherCompanySwitchToItsAccount() throws Exception {
		app.server.addAccount(new JSONObject().put("email", "three@example.com").put("password", "pw3").put("userid", "u3")
				.put("companyId", "c2").put("name", "Three").put("apps", new JSONArray("[\"tasks\"]")));
		app.signIn("two@example.com", "pw2");
		app.act("js Home.signIn()");
		await("Create account");
		app.signIn("three@example.com", "pw3");
		// No tasks is the page of the second account, which shows the switch took place.
		await("No tasks");

		intent(BaseActivity.createLaunchIntent(app.activity, "Nav.detail('c')", "c1"));
		await("Inner c");
		// After the intent for c1, the stored user.id is u2 again, the account that company
		// belongs to.
		assertEquals("u2", app.activity.getSharedPreferences("rennevan", 0).getString("user.id", null));
	}

	// a page is found in its history by its call up to the first comma (else ")"); not found,
	// next is the first entry and the position is 0
	@Test
	public void pageStateMatchesItsHistory() {
		// show('b',9) is compared up to its comma, so it matches the second entry; that entry's
		// neighbours are previous and next, and the position text starts with 2.
		PageState page = new PageState("Nav", "show('b',9)");
		page.setHistory(new ArrayList<>(Arrays.asList("show('a',1)", "show('b',2)", "show('c',3)")));
		assertEquals("show('a',1)", page.previous());
		assertEquals("show('c',3)", page.next());
		assertTrue(page.getPositionText().startsWith("2 "));

		page.function = "show('c')";
		// Matching the last entry leaves no next, so null.
		assertNull(page.next());
		page.function = "other()";
		// No entry matches other(), so previous is null.
		assertNull(page.previous());
		assertEquals("show('a',1)", page.next());
		assertTrue(page.getPositionText().startsWith("0 "));
	}

	// ---------------------------------------------------------------- helpers

	private void intent(Intent intent) throws Exception {
		// getMethod finds only public methods, so this reaches BaseActivity's public onNewIntent
		// through reflection, since app.activity is not typed as a BaseActivity; quiet then lets
		// the work the intent starts settle.
		BaseActivity.class.getMethod("onNewIntent", Intent.class).invoke(app.activity, intent);
		app.quiet();
	}

	/** Waits (up to 10 s) until the screen shows the text: an app loads on a background thread */
	private void await(String text) throws Exception {
		// 200 polls of 50 ms; if the text never shows, the assert fails with the whole screen as
		// its message.
		for (int i = 0; i < 200 && !app.screen().contains(text); i++) app.act("wait 50");
		assertTrue(app.screen(), app.screen().contains(text));
	}

	/** The previous/next bar: the listener of its buttons */
	private PrevNextBar prevNext() {
		// A breadth-first walk over the window's views, with the list itself as the queue, stops
		// at the first view whose click listener is a PrevNextBar; it returns null if none is
		// found.
		ArrayList<View> views = new ArrayList<>();
		views.add(app.activity.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			// Robolectric's shadow exposes the click listener that was set, which the plain View
			// API does not.
			if (Shadows.shadowOf(v).getOnClickListener() instanceof PrevNextBar) return (PrevNextBar) Shadows.shadowOf(v).getOnClickListener();
			if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views.add(((ViewGroup) v).getChildAt(k));
		}
		return null;
	}

	private String noteId() {
		// Opens the local database rennevan.u2 directly and returns the id of the first
		// notes_notes row, or null if the table is empty.
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				app.activity.getDatabasePath("rennevan.u2").getPath(), null, 0);
		try (android.database.Cursor c = db.rawQuery("SELECT id FROM notes_notes", null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// The database is closed after the cursor, which try-with-resources has already
			// closed.
			db.close();
		}
	}
}
