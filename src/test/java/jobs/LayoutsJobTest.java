/*
 * Checks that the layout name a page passes to List.show decides which widget draws it. A small
 * script app is registered on the harness's server for one account. Its main shows a start row.
 * page(layout, label, type) sets a title, adds one row whose tap calls said, and shows the list in
 * that layout, and said answers with an alert. Each test signs in as that account and calls page
 * through the harness's js command. It then looks for the expected view class in the activity's
 * view tree, or for the row text in the screen dump.
 */
package jobs;

import static org.junit.Assert.*;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.image.ImageWidget;
import start.AppHarness;
import ui.list.HistoryListView;

// Job 16: List.show(layout) picks the page's layout: popup (ListDialog), left pane
// (HistoryListView), form (FormWidget), grid (ImageWidget), calendar (ListWidget), fullscreen.
@RunWith(RobolectricTestRunner.class)
public class LayoutsJobTest {

	/**
	 * Rows default to type 1 when page gets no type; the row's onclick is a script string built
	 * from the label, so tapping it alerts "said " plus that label, which the tests look for.
	 */
	static final String SCRIPT = "Config.appid = \"Lays\";\nConfig.version = \"1\";\nConfig.title = \"Lays\";\n"
		+ "function main() { Toolbar.setTitle('Start'); List.addItems([{type:1,label:'Start row'}]); List.show(); }\n"
		+ "function page(layout, label, type) {\n"
		+ " Toolbar.setTitle('Page ' + layout);\n"
		+ " List.addItems([{type:type === undefined ? 1 : type,label:label,onclick:'said(\"' + label + '\")'}]);\n"
		+ " List.show(layout);\n"
		+ "}\n"
		+ "function said(w) { App.alert('said ' + w); }\n";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	@Before
	public void launch() throws Exception {
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		// App and account are put on the server before signing in; the account's apps list names
		// lays, and its companyId is c1.
		app.server.addApp("lays", SCRIPT, new JSONObject().put("apptitle", "Lays"));
		app.server.addAccount(new JSONObject("{email:'lay@example.com',password:'pw',userid:'u3',companyId:'c1',"
				+ "name:'L',username:'L',apps:['lays']}"));
		app.signIn("lay@example.com", "pw");
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void eachLayoutShowsItsWidget() throws Exception {
		assertTrue(app.screen(), app.screen().contains("Start row"));

		// popup: a list dialog (rows of types 0, 2, 3, 7) over the page; its row runs the call
		app.act("js page('popup', 'Pick me', 0)");
		// A screen dump that starts with [dialog] shows the popup is drawn as a dialog over the
		// page rather than in it.
		assertTrue(app.screen(), app.screen().startsWith("[dialog]") && app.screen().contains("Pick me"));
		app.act("tap Pick me");
		// Tapping the type 0 row inside the popup runs its onclick, which raises a second dialog
		// with the said text.
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nsaid Pick me"));
		app.act("tap OK");
		// rows of the other types are item rows
		app.act("js page('popup', 'Plain row', 1)");
		assertTrue(app.screen(), app.screen().startsWith("[dialog]") && app.screen().contains("Plain row"));
		// back closes this second popup before the form page is shown.
		app.act("back");

		app.act("js page('form', 'Form row')");
		// the form's rows are a plain column, not list rows
		assertTrue(app.screen(), app.screen().contains("Form row") && !app.screen().contains("- row"));

		app.act("js page('grid', 'Grid cell')");
		// grid is the only layout here expected to hold an ImageWidget; the calendar check below
		// asserts it is gone, so each new page replaces the previous one's widget.
		assertNotNull(app.screen(), widget(ImageWidget.class));
		assertTrue(app.screen(), app.screen().contains("Grid cell"));

		app.act("js page('calendar', 'Someday')");
		assertTrue(app.screen(), app.screen().contains("Someday"));
		assertNull(widget(ImageWidget.class));

		app.act("js page('map', 'Placed')");
		// The map and floorplan layouts are checked only by the presence of their view classes,
		// not by their contents.
		assertNotNull(app.screen(), widget(com.google.android.gms.maps.MapView.class));
		app.act("js page('floorplan', 'Plan item')");
		assertNotNull(app.screen(), widget(annotation.AnnotationView.class));

		// The action bar is showing on every layout up to here; launcher hides it, which is what
		// marks the fullscreen layout.
		assertTrue(((androidx.appcompat.app.AppCompatActivity) app.activity).getSupportActionBar().isShowing());
		app.act("js page('launcher', 'Full row')");
		assertTrue(app.screen(), app.screen().contains("Full row"));
		assertFalse(((androidx.appcompat.app.AppCompatActivity) app.activity).getSupportActionBar().isShowing());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp")
	public void leftPaneFillsTheSideBarOnATablet() throws Exception {
		// With an 800dp smallest width, the leftpane layout puts the rows in a HistoryListView;
		// finding a TextView inside shows the pane holds a drawn row, not only an empty side bar.
		app.act("js page('leftpane', 'Pane row')");
		HistoryListView pane = widget(HistoryListView.class);
		assertNotNull(app.screen(), pane);
		assertNotNull(app.screen(), ListPageJobTest.find(pane, android.widget.TextView.class));
		assertTrue(app.screen(), app.screen().contains("Pane row"));
	}

	/**
	 * Searches from the activity window's decor view down for the first visible view of the type,
	 * with the search in ListPageJobTest; returns null if there is none.
	 */
	private <T extends android.view.View> T widget(Class<T> type) {
		return ListPageJobTest.find(app.activity.getWindow().getDecorView(), type);
	}
}
