/*
 * Checks that a script's Toolbar calls shape the action bar, the floating button, the menu, tabs
 * and next/previous buttons, and that each of them runs its script. The script's main() builds the
 * first page, and two() builds a page that links on to three() and back to main(). Some checks
 * read the private actionButton and floatingButtons fields of the MainPanel found in the window.
 * Connectivity is turned off last, and main() is shown again, so the bar colour is worked out
 * anew.
 */
package jobs;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.AppHarness;
import ui.widget.FabButton;

// Job 18: the page's Toolbar calls give the action bar its title and colour (dark gray offline),
// menu buttons, the first button as floating button, tabs, next/previous buttons and the app-list
// action.
@RunWith(RobolectricTestRunner.class)
public class ToolbarJobTest {

	/**
	 * Buttons and tabs take a label, the script to run and, for buttons, an icon name; each page
	 * calls List.show() so the screen text holds its row.
	 */
	static final String SCRIPT = "Config.appid = \"Tools\";\nConfig.version = \"1\";\nConfig.title = \"Tools\";\n"
		+ "function main() {\n"
		+ " Settings.set('menu.home', '1');\n"
		+ " Toolbar.setTitle('First'); Toolbar.setColor('#ff0000');\n"
		+ " Toolbar.addButton('Add', 'said(\"add\")', 'add'); Toolbar.addButton('Sort', 'said(\"sort\")', 'sortby');\n"
		+ " Toolbar.addTab('One', 'main()'); Toolbar.addTab('Two', 'two()');\n"
		+ " List.addItems([{type:1,label:'First row'}]); List.show();\n"
		+ "}\n"
		+ "function two() {\n"
		+ " Toolbar.setTitle('Second'); Toolbar.setNextPrevious('three()', 'main()');\n"
		+ " List.addItems([{type:1,label:'Second row'}]); List.show();\n"
		+ "}\n"
		+ "function three() { Toolbar.setTitle('Third'); List.addItems([{type:1,label:'Third row'}]); List.show(); }\n"
		+ "function said(w) { App.alert('said ' + w); }\n";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	@Before
	public void launch() throws Exception {
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		// The "en:Tools" title gives the app the name "Tools" that the app list shows.
		app.server.addApp("tools", SCRIPT, new JSONObject().put("apptitle", "en:Tools"));
		app.server.addAccount(new JSONObject("{email:'tool@example.com',password:'pw',userid:'u4',companyId:'c1',"
				+ "name:'T',username:'T',apps:['tools']}"));
		app.signIn("tool@example.com", "pw");
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void toolbarCallsShapeTheBarAndItsActionsRun() throws Exception {
		AppCompatActivity activity = (AppCompatActivity) app.activity;
		assertEquals("First", activity.getSupportActionBar().getTitle().toString());
		// '#ff0000' is the same value as Color.RED; the bar colour is also applied to the status
		// bar.
		assertEquals(Color.RED, activity.getWindow().getStatusBarColor());

		// the first button is the floating button, the others go in the menu
		FabButton fab = (FabButton) panelField("actionButton");
		assertTrue(fab.isShown());
		fab.performClick();
		app.quiet();
		// The screen text of an open alert starts with "[dialog]", followed by its message.
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nsaid add"));
		app.act("tap OK", "menu Sort");
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nsaid sort"));
		app.act("tap OK");

		// the tab of another page opens it; it has next and previous buttons
		app.act("tap Two");
		assertEquals("Second", activity.getSupportActionBar().getTitle().toString());
		assertTrue(app.screen(), app.screen().contains("Second row"));
		((ui.widget.PrevNextBar) panelField("floatingButtons")).nextButton.performClick();
		app.quiet();
		assertTrue(app.screen(), app.screen().contains("Third row"));

		// a page with a page under it offers the app list
		app.act("menu Apps");
		// The app list replaces the page: it shows the app's title "Tools" and no longer the third
		// page's row.
		assertTrue(app.screen(), app.screen().contains("Tools") && !app.screen().contains("Third row"));

		// offline the bar turns dark gray
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		// The bar colour is only set when a page sets up its toolbar, so main() runs again to pick
		// up the offline state.
		app.act("js main()");
		assertEquals(Color.DKGRAY, activity.getWindow().getStatusBarColor());
	}

	/**
	 * Reads a private MainPanel field by reflection, from the panel that ListPageJobTest.find
	 * locates in the window's view tree.
	 */
	private Object panelField(String name) throws Exception {
		java.lang.reflect.Field f = rennevan.ui.mainview.MainPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(ListPageJobTest.find(app.activity.getWindow().getDecorView(), rennevan.ui.mainview.MainPanel.class));
	}
}
