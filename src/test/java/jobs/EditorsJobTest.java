/*
 * Installs a small app, eds, whose page is one field per editStyle, signs in a user who has only
 * that app, and taps each field. Every field's onclick calls got, which alerts "id=value". edit
 * taps a field, runs the steps inside its editor and gives the alert's second line, then closes
 * the alert with OK. pick clicks a row in the top dialog's list, for editors that first show quick
 * choices or a menu.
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

import app.account.LocationReporter;
import app.dialogs.SignatureCanvas;
import app.format.CurrencyFormatter;
import start.AppHarness;

// Job 17: tapping an editable field opens the editor of its input kind; the value picked there
// is the field's new value and runs its onclick with this.value.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EditorsJobTest {

	/**
	 * f makes a field with an empty value whose onclick names its id; gauge has no value key at
	 * all, and kind adds an onnew handler. Options are "key:Label" pairs joined by "|".
	 */
	static final String SCRIPT = "Config.appid = \"Eds\";\nConfig.version = \"1\";\nConfig.title = \"Eds\";\n"
		+ "function f(style, id, label, options) {\n"
		+ " return {editStyle:style, id:id, label:label, value:'', options:options, onclick:'got(\"' + id + '\", this.value)'};\n"
		+ "}\n"
		+ "function main() {\n"
		+ " Toolbar.setTitle('Fields');\n"
		+ " List.addItems([f('text','name','Name'), f('numeric:4','qty','Qty'), f('email','mail','Mail'),"
		+ " f('combobox','colour','Colour','r:Red|g:Green'), f('comboboxmulti','tags','Tags','a:Alpha|b:Beta'),"
		+ " f('date','day','Day'), f('datesnooze','due','Due'), f('time','at','At'), f('duration','took','Took'),"
		+ " f('currency','price','Price'), f('frequency','remind','Remind'), f('signature','sign','Sign'),"
		+ " f('geo','where','Where','here'), f('barcode','code','Code',''), f('pair','meter','Meter'), f('textarea','notes','Notes'),"
		+ " {editStyle:'pair',id:'gauge',label:'Gauge',onclick:'got(\"gauge\", this.value)'},"
		+ " {editStyle:'combobox',id:'kind',label:'Kind',value:'',options:'a:Apple|other:Other',onnew:'got(\"new\", 1)',onclick:'got(\"kind\", this.value)'}]);\n"
		+ " List.show();\n"
		+ "}\n"
		+ "function got(id, v) { App.alert(id + '=' + v); }\n";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	@Before
	public void launch() throws Exception {
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		// The account's apps list has only eds, so its page and fields are what the tests tap.
		app.server.addApp("eds", SCRIPT, new JSONObject().put("apptitle", "en:Eds"));
		app.server.addAccount(new JSONObject("{email:'ed@example.com',password:'pw',userid:'u5',companyId:'c1',"
				+ "name:'E',username:'E',apps:['eds']}"));
		app.signIn("ed@example.com", "pw");
	}

	@After
	public void stop() {
		app.stop();
	}

	/** Taps the field, does the steps in its editor and gives the message its onclick showed */
	private String edit(String label, String... steps) throws Exception {
		// The short wait lets the editor open before its steps run.
		app.act("tap " + label, "wait 100");
		app.act(steps);
		app.act("wait 100");
		String screen = app.screen();
		assertTrue(screen, screen.startsWith("[dialog]\n"));
		app.act("tap OK");
		// The message is the dialog's second line, after the "[dialog]" header.
		return screen.split("\n")[1];
	}

	/** Picks a row of the top dialog's list (quick choices, menus) */
	private void pick(int row) throws Exception {
		android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) app.topDialog()).getListView();
		// The row is used as both position and id; null stands for the clicked view.
		list.performItemClick(null, row, row);
		app.act("wait 100");
	}

	@Test
	public void textNumberChoiceAndReadingEditorsGiveTheFieldItsValue() throws Exception {
		assertEquals("name=Bob", edit("Name", "type Bob", "tap OK"));
		assertTrue(app.screen(), app.screen().contains("Bob"));
		assertEquals("mail=a@b.c", edit("Mail", "type a@b.c", "tap OK"));
		// four digits asked: four go at once, three bring a warning first
		assertEquals("qty=1234", edit("Qty", "type 1234", "tap OK"));
		app.act("tap Qty", "type 123", "tap OK");
		assertTrue(app.screen(), app.screen().contains("The number of digits should be 4"));
		// Cancel goes back to the input to re-enter
		app.act("tap Cancel", "type 0123", "tap OK");
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nqty=0123\n"));
		// Three digits again, but this time the second OK accepts the warning and the short number
		// is kept.
		app.act("tap OK", "tap Qty", "type 123", "tap OK", "tap OK");
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nqty=123\n"));
		app.act("tap OK");
		// a reading keeps the earlier one before "|"; there was none
		assertEquals("meter=|42", edit("Meter", "type 42", "tap OK"));
		assertEquals("gauge=|5", edit("Gauge", "type 5", "tap OK")); // a field with no value yet
		assertEquals("colour=g", edit("Colour", "tap Green"));
		// "other" in the choice list asks for the text, which is the value
		assertEquals("kind=Pear", edit("Kind", "tap Other", "type Pear", "tap OK"));
		// the multiple choice list is a screen; back reports the checked ones
		assertEquals("tags=a|b", edit("Tags", "tap Alpha", "tap Beta", "back"));
	}

	@Test
	public void dateTimeAndDurationEditorsReportTheirPicks() throws Exception {
		java.util.Calendar today = java.util.Calendar.getInstance();
		String day = edit("Day", "tap OK");
		assertTrue(day, day.matches("day=\\d+"));
		// The value after "day=" is a time in milliseconds; only its day of the year is compared
		// with today's.
		today.setTimeInMillis(Long.parseLong(day.substring(4)));
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR), today.get(java.util.Calendar.DAY_OF_YEAR));
		app.act("tap Due", "wait 100");
		pick(1); // a quick choice, not the picker
		String due = app.screen();
		assertTrue(due, due.startsWith("[dialog]\ndue=") && !due.startsWith("[dialog]\ndue=\n"));
		app.act("tap OK");
		assertTrue(edit("At", "tap OK").startsWith("at="));
		// Took gives 60 when OK is tapped with nothing changed.
		assertEquals("took=60", edit("Took", "tap OK"));
		// back on the custom reminder's amount and unit cancels the edit, so the page takes a new list
		app.act("tap Remind", "wait 100");
		pick(0);
		app.act("back", "js List.addItems([{type:1,label:'Shown'}]); List.show()");
		assertTrue(app.screen(), app.screen().contains("Shown"));
	}

	@Test
	public void htmlEditorInsertsTheDateAndDictatedText() throws Exception {
		org.robolectric.shadows.ShadowActivity activity = org.robolectric.Shadows.shadowOf(app.activity);
		while (activity.getNextStartedActivity() != null) ; // the start's permission asks
		app.act("tap Notes", "wait 100", "type Pump checked", "menu Insert Date", "menu ");
		android.content.Intent voice = activity.getNextStartedActivity();
		// After the typed text and the menu steps, the next started activity must be speech
		// recognition.
		assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		java.util.ArrayList<String> said = new java.util.ArrayList<>(java.util.List.of("by voice"));
		// Sends the recognizer's answer back to the activity, as if the user had spoken "by
		// voice".
		activity.receiveResult(voice, android.app.Activity.RESULT_OK,
				new android.content.Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, said));
		app.act("back", "wait 100");
		String notes = app.screen().split("\n")[1];
		// The inserted date is checked only by the last two digits of the year.
		assertTrue(notes, notes.startsWith("notes=") && notes.contains("Pump checked") && notes.contains("by voice")
				&& notes.contains(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100)));
	}

	@Test
	public void currencyReminderLocationSignatureAndScanMenuEditors() throws Exception {
		app.act("tap Price", "wait 100");
		pick(1);
		// The second currency option is picked, and its value becomes the field's value.
		assertEquals("price=" + CurrencyFormatter.getCurrencyOptions()[1].value, app.screen().split("\n")[1]);
		app.act("tap OK", "tap Remind", "wait 100");
		pick(3); // a week
		assertEquals("remind=7", app.screen().split("\n")[1]);
		LocationReporter.lastLocationText = "52.1,4.3"; // the last fix the location client gave
		app.act("tap OK", "tap Where", "wait 100");
		pick(0); // where the device is
		assertEquals("where=52.1,4.3", app.screen().split("\n")[1]);

		// a stroke on the signature screen, then back, gives the drawn picture
		app.act("tap OK", "tap Sign", "wait 100");
		// The shared finder of ListPageJobTest gives the first signature canvas in the view tree.
		android.view.View pad = ListPageJobTest.find(app.activity.getWindow().getDecorView(), SignatureCanvas.class);
		long t = android.os.SystemClock.uptimeMillis();
		// Down, move and up, 10 ms apart, make one stroke across the pad.
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 90, 50, 0));
		app.act("back", "wait 100");
		String sign = app.screen().split("\n")[1];
		// Only checks that more than a few characters of picture came back.
		assertTrue(sign, sign.startsWith("sign=") && sign.length() > 20);
		app.act("tap OK");

		// the scan field's menu: edit by hand, or the barcode scanner
		app.act("tap Code", "wait 100", "tap Edit", "type X1", "tap OK");
		assertEquals("code=X1", app.screen().split("\n")[1]);
		// With the camera granted, Scan barcode starts the scanner activity at once.
		org.robolectric.Shadows.shadowOf(app.activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		org.robolectric.shadows.ShadowActivity activity = org.robolectric.Shadows.shadowOf(app.activity);
		while (activity.getNextStartedActivity() != null) ;
		app.act("tap OK", "tap Code", "wait 100", "tap Scan barcode");
		assertEquals(com.rennevan.ScanActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
	}
}
