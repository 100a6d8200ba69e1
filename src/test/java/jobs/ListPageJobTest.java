/*
 * Drives a list page through what a user does with it: every row type drawn, taps on rows and row
 * icons, long presses, search, bound and nearby rows, required fields, and row views reused for
 * other items. The script's main shows one row of most types, plus rows bound from the item table,
 * which setup fills with two server rows. The other script functions (required, bound, recycled)
 * are called from the tests through the harness's js command. Helpers at the end walk the view
 * tree: findText and rowOf locate a row by its text, find returns the first visible view of a
 * type, reuse hands one row's view to the adapter for another position, and drawn records the
 * rectangles a view paints. The 2000dp-tall screen lets the list lay out every row of main, so the
 * screen dump holds them all.
 */
package jobs;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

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

import start.AppHarness;

// Job 15: a list page built by _List (addItems, bindItems, setStyle, show) is drawn by
// ItemListController with a holder per row type; tap, icon tap, long press, search and required
// fields act as a user meets them.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ListPageJobTest {

	/**
	 * The done column is an INTEGER. The type 14 row splits its label, value and onclick on | into
	 * a left half and a right half, which the test taps as Left and Right.
	 */
	static final String SCRIPT = "Config.appid = \"Lists\";\nConfig.version = \"1\";\nConfig.title = \"Lists\";\n"
		+ "Config.tables[\"item\"] = 'id;name;geo;done INTEGER';\n"
		+ "function main() {\n"
		+ " Toolbar.setTitle('Rows'); Toolbar.setStyle('search');\n"
		+ " List.addItems([{type:0,label:'Card row',style:'img:task',onclick:'said(\"card\")'},"
		+ "{type:1,label:'Text row',value:'Text value',onclick:'said(\"text\")'},"
		+ "{type:1,label:'Old task',style:'icon:delete;onicon:said(\"deleted\")'},"
		+ "{type:2,label:'Rich row',value:'rich value'},{type:3,label:'Header row'},"
		+ "{type:4,label:'Label row',value:'label value'},{type:5,value:'pic.png',onclick:'said(\"image\")'},"
		+ "{type:7,label:'Colour row',value:'50'},{type:7,value:'red'},{type:8,label:'Date row',value:'2024-01-02'},"
		+ "{type:9,label:'Tile row',value:'7'},{type:10,label:'Options row',value:'a',onclick:'said(\"opt\")',style:'options:a|b'},"
		+ "{type:11,label:'Title row',value:'title value'},{type:12,label:'Icon row',value:'icon value'},"
		+ "{type:14,label:'Left|Right',value:'l|r',onclick:'said(\"left\")|said(\"right\")'}]);\n"
		+ " List.bindItems('item', 'name', null, null);\n"
		+ " List.show();\n"
		+ "}\n"
		+ "function required() {\n"
		+ " List.setStyle('mandatory:who');\n"
		+ " List.addItems([{editStyle:'text',id:'who',label:'Who',value:''}]);\n"
		+ " List.show();\n"
		+ "}\n"
		+ "function bound() {\n"
		+ " List.bindItemSubtitles('item', 'name;done', 'done = 1', 'name', null);\n"
		+ " List.bindNearbyItems('item', '52.5,13.4', '1000', 'said(this.id)', null);\n"
		+ " List.show();\n"
		+ "}\n"
		+ "function recycled() {\n"
		+ " List.addItems([{type:8,label:'Due row',value:'1704189600000'},{type:8,label:'New row'},{type:2,label:'Rich one',value:'first'},"
		+ "{type:2,label:'Rich two'},{type:7,label:'Bar row',value:'red|blue'},{type:7,label:'Plain bar'}]);\n"
		+ " List.show();\n"
		+ "}\n"
		+ "function said(w) { App.alert('said ' + w); }\n";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	@Before
	public void launch() throws Exception {
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		app.server.addApp("lists", SCRIPT, new JSONObject().put("apptitle", "Lists"));
		app.server.addAccount(new JSONObject("{email:'list@example.com',password:'pw',userid:'u2',companyId:'c1',"
				+ "name:'L',username:'L',apps:['lists']}"));
		// t1 has a position and done 0, while t2 has an empty geo and done 1; bound() relies on
		// this split.
		app.server.putRow("c1", "lists.item", new JSONObject("{id:'t1',name:'Check the pump',geo:'52.5,13.4',done:0}"));
		app.server.putRow("c1", "lists.item", new JSONObject("{id:'t2',name:'Order filters',geo:'',done:1}"));
		app.signIn("list@example.com", "pw");
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // as the start draws
	public void everyRowTypeShowsAndTapIconTapAndLongPressAct() throws Exception {
		String screen = app.screen();
		// HEADER ROW is in capitals: the type 3 header row is expected to show its label
		// upper-cased.
		for (String text : new String[] {"Card row", "Text value", "Rich row", "HEADER ROW", "Colour row", "Tile row",
				"Options row", "Title row", "Icon row", "Left", "Right", "Check the pump", "Order filters"})
			assertTrue(text + "\n" + screen, screen.contains(text));

		// the icon the row names shows
		assertNotNull(find(rowOf("Card row"), android.widget.ImageView.class).getDrawable());
		app.act("tap Card row");
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nsaid card"));
		// act runs its commands in order: first close the alert, then tap the right half of the
		// split row.
		app.act("tap OK", "tap Right");
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nsaid right"));
		app.act("tap OK");

		// the delete icon asks first; OK runs its onicon call
		clickIcon("Old task");
		assertTrue(app.screen(), app.screen().contains("Delete Old task?"));
		app.act("tap OK");
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nsaid deleted"));
		app.act("tap OK");

		// a long press on a text row offers to copy its value
		View row = rowOf("Text row");
		// The row's parent is the list itself, because rowOf climbs until the parent is an
		// AdapterView.
		android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		// The long-press listener is called directly, with the row's position as both position and
		// id; quiet then lets the menu appear before Copy is tapped.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		app.quiet();
		app.act("tap Copy");
		ClipboardManager clip = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Text value", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void searchFiltersTheRowsAndARequiredFieldBlocksLeaving() throws Exception {
		app.act("menu Search");
		// setQuery with submit true sets the filter and submits it at once; only rows containing
		// pump should stay, so even the static Card row must go.
		find(app.activity.getWindow().getDecorView(), SearchView.class).setQuery("pump", true);
		app.quiet();
		String screen = app.screen();
		assertTrue(screen, screen.contains("Check the pump"));
		assertFalse(screen, screen.contains("Order filters") || screen.contains("Card row"));

		// rows bound with subtitles (the where picks the done one) and rows within 1 km of a place
		app.act("js bound()");
		screen = app.screen();
		// Occurrences are counted by splitting: n matches give n+1 parts with limit -1. The where
		// done = 1 keeps only Order filters in the subtitle binding, and only Check the pump has a
		// position within 1000 of 52.5,13.4, so each name shows exactly once.
		assertEquals(screen, 1, screen.split("Order filters", -1).length - 1);
		assertEquals(screen, 1, screen.split("Check the pump", -1).length - 1);

		app.act("js required()");
		app.act("back"); // the editor the missing field opened at once
		// The second back tries to leave the page, which the empty mandatory field who refuses
		// with this message.
		app.act("back");
		assertTrue(app.screen(), app.screen().contains("Mandatory Field: Who"));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // as the start draws
	@Config(qualifiers = "sw800dp-w1280dp-h800dp") // a tablet: rich rows show their value on one line
	public void aReusedRowShowsAndReportsOnlyItsNewItem() throws Exception {
		// recycled() shows rows in pairs, one with a value and one without, so each reuse checks
		// that the first item's data does not survive in the rebound view.
		app.act("js recycled()");
		reuse("Due row", "New row");
		// New row has no value, so once the view holds it a long press on its action_row must not
		// offer what a dated row would.
		rowOf("New row").findViewById(com.rennevan.R.id.action_row).performLongClick();
		app.quiet();
		assertNull(app.screen(), app.topDialog()); // no offer to clear the dated row
		reuse("Rich one", "Rich two");
		// first is the value of Rich one; it must be gone once the view shows Rich two.
		assertFalse(app.screen(), app.screen().contains("first"));
		reuse("Bar row", "Plain bar");
		// Plain bar has no colours, so a view that kept red|blue would still paint rectangles.
		assertEquals(0, drawn(find(rowOf("Plain bar"), rennevan.ui.list.ColorView.class)).size());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aHorizontalColourBarFitsItsColoursInItsWidth() {
		// The attributes are null because the view is built in code rather than inflated from a
		// layout.
		rennevan.ui.list.ColorView bar = new rennevan.ui.list.ColorView(app.activity, null);
		bar.setHorizontal(true);
		bar.setColors(new String[] {"red", "green", "blue"});
		bar.layout(0, 0, 300, 20);
		// 300 pixels shared among three colours gives 100 each, so the third colour, blue, covers
		// 200 to 300 over the full 20 pixel height.
		assertEquals(new android.graphics.Rect(200, 0, 300, 20), drawn(bar).get(2));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aTintedShapeImageLeavesItsRowWithoutAPicture() throws Exception {
		// dot is a shape drawable, which decodes to no bitmap
		app.act("js List.addItems([{type:0,label:'Dot row',style:'img:dot;img-color:red'}]); List.show()");
		assertTrue(app.screen(), app.screen().contains("Dot row"));
		// A null drawable means nothing at all was set on the image view, not even the tinted
		// shape itself.
		assertNull(find(rowOf("Dot row"), ImageView.class).getDrawable());
	}

	// ---------------------------------------------------------------- the user's part, for rows

	/** The list reuses the view of one row for the item of another, as when it scrolls */
	private void reuse(String from, String to) {
		// The target position is looked up from the target row's own view while it is still on
		// screen, before the adapter rebinds the first view.
		View view = rowOf(from);
		android.widget.AbsListView list = (android.widget.AbsListView) view.getParent();
		// Passing the existing view as convertView makes the adapter rebind it for the other
		// position, as a scrolling list does.
		list.getAdapter().getView(list.getPositionForView(rowOf(to)), view, list);
	}

	/** The rectangles the view draws */
	private static java.util.List<android.graphics.Rect> drawn(View view) {
		java.util.List<android.graphics.Rect> rects = new java.util.ArrayList<>();
		// Only drawRect(Rect, Paint) calls are recorded, in draw order; each Rect is copied, so
		// later changes to a reused object don't alter the list.
		view.draw(new android.graphics.Canvas() {
			@Override
			public void drawRect(android.graphics.Rect r, android.graphics.Paint paint) {
				rects.add(new android.graphics.Rect(r));
			}
		});
		return rects;
	}

	private View rowOf(String text) {
		// Throws NullPointerException if no TextView shows exactly this text; otherwise it climbs
		// until the parent is an AdapterView, so the result is the row view itself.
		View v = findText(app.activity.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
		return v;
	}

	private void clickIcon(String rowText) throws Exception {
		// Only a visible ImageView with a click listener counts, so an image in the row without a
		// listener is passed over for the icon.
		find(rowOf(rowText), ImageView.class, true).performClick();
		app.quiet();
	}

	private static View findText(View view, String text) {
		// The whole text must match exactly; the search is depth-first in child order, so the
		// first match wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	static <T extends View> T find(View view, Class<T> type) {
		return find(view, type, false);
	}

	static <T extends View> T find(View view, Class<T> type, boolean clickable) {
		// The search is depth-first and tests the parent before its children; a view that is not
		// VISIBLE is never returned itself, but its children are still searched.
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE && (!clickable || view.hasOnClickListeners()))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, clickable);
				if (found != null) return found;
			}
		return null;
	}
}
