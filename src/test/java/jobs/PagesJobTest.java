/*
 * Signs a test account in to an app whose script is given here, then runs that script's functions
 * through app.act to check pages, charts and dialogs. WebView pages are checked through
 * evaluateJavascript, whose result comes back as a JSON string, and through the Robolectric shadow
 * of the WebView. widget() reads whatever view the main panel shows at that moment, so each check
 * follows the script call that replaced it. Setup keeps waiting until the start page is up, so
 * every test begins on "Hello page".
 */
package jobs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.github.mikephil.charting.charts.Chart;
import com.rennevan.BaseActivity;

import annotate.AnnotatableImageView;
import app.account.AppController;
import app.chart.BarChartView;
import app.chart.StackBarChartView;
import app.chart.HorizontalBarChartView;
import app.chart.LineChartView;
import app.chart.PieChartView;
import app.chart.HorizontalStackBarChartView;
import rennevan.ui.mainview.MainPanel;
import start.AppHarness;

// Jobs 19, 20 and 23: web pages and their bridge, charts with a tap on a value, and the script's
// messages, each run by a page of an app the user's account opens at the start.
@RunWith(RobolectricTestRunner.class)
public class PagesJobTest {

	static final String SCRIPT = "Config.appid = \"Pages\";\nConfig.version = \"1\";\nConfig.title = \"Pages\";\n"
			+ "function main() { WebView.showHtml(\"<p>Hello page</p><a onclick=\\\"rennevan.call('second()')\\\">Next</a>\"); }\n"
			+ "function second() { WebView.showUi(\"<b>Second page</b>\"); }\n"
			+ "function chart(type) { ['Region', 'Planned', 'Done'].forEach(function (c) { Chart.addColumn(c); });"
			+ " Chart.addRow('North', '30', '20'); Chart.addRow('South', '10', '5'); Chart.show(type); }\n"
			+ "function ask() { App.alert(App.confirm('Delete it?') ? 'Deleted' : 'Kept'); }\n"
			+ "function name() { App.alert('Hi ' + App.prompt('Your name?', 'Bob')); }\n"
			+ "function busy(text) { App.showProgress(text); }\n"
			+ "function broken() { nothing.here(); }\n";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	@Before
	public void launch() throws Exception {
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		app.server.addApp("pages", SCRIPT, null);
		// The account owns only the "pages" app, so sign-in opens that script's main().
		app.server.addAccount(new JSONObject("{email: 'pages@example.com', password: 'pw', userid: 'u2',"
				+ " companyId: 'c1', name: 'Pages', username: 'Pages', apps: ['pages']}"));
		app.signIn("pages@example.com", "pw");
		// the start app's page comes once the sign-in's requests are answered
		for (int i = 0; i < 100 && !app.screen().contains("Hello page"); i++) app.act("wait 100");
	}

	@After
	public void stop() {
		app.stop();
	}

	/** The JSON of a script's value in the page shown */
	private String evaluate(String script) throws Exception {
		// A one-element array lets the lambda store the callback's value, since a lambda cannot
		// assign a local variable.
		String[] value = new String[1];
		((WebView) widget()).evaluateJavascript(script, v -> value[0] = v);
		// The callback runs on the looper, so it only fires once queued work has run; until then
		// value[0] is still null.
		app.quiet();
		return value[0];
	}

	/**
	 * The current page view held by the activity's MainPanel; it changes every time a script shows
	 * another page.
	 */
	private View widget() {
		return ((MainPanel) ((BaseActivity) app.activity).getController()).getWidget();
	}

	@Test
	public void htmlPageCallsTheAppThroughItsBridgeAndAPdfLinkIsDownloadedAndOpened() throws Exception {
		assertTrue(app.screen(), app.screen().contains("Hello page"));
		// the link's onclick, as the page runs it
		WebView page = (WebView) widget();
		// Runs exactly what the Next link's onclick runs; rennevan is the bridge object the app
		// puts into its own pages.
		page.evaluateJavascript("rennevan.call('second()')", null);
		app.quiet();
		assertTrue(app.screen(), app.screen().contains("Second page"));
		// an image of the page tapped opens it on a page of its own
		((WebView) widget()).evaluateJavascript("rennevan.image('" + app.url + "/photo.png')", null);
		app.quiet();
		assertTrue(widget() instanceof AnnotatableImageView);

		// a page at an address shows its text, without the app's bridge; the app's own page has it again
		File remote = tmp.newFile("remote.html");
		Files.write(remote.toPath(), "<p>Remote page</p>".getBytes(StandardCharsets.UTF_8));
		// A file URI stands for a page at an address; such a page gets no bridge, so typeof
		// rennevan has to be "undefined".
		app.act("js WebView.show('" + remote.toURI() + "')");
		assertTrue(app.screen(), app.screen().contains("Remote page"));
		// The expected value includes quotes because evaluateJavascript returns the result encoded
		// as JSON.
		assertEquals("\"undefined\"", evaluate("typeof rennevan"));

		// plain text's links, each with its own scheme or http://
		app.act("js WebView.showHtml('Manual at www.example.com/m, notes at https://example.org/n')");
		// Reads the HTML the app passed to loadDataWithBaseURL, after the app has turned the plain
		// text into markup.
		String html = Shadows.shadowOf((WebView) widget()).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("href=\"http://www.example.com/m\"") && html.contains("href=\"https://example.org/n\""));

		app.act("js main()");
		page = (WebView) widget();
		assertEquals("\"object\"", evaluate("typeof rennevan"));
		// The file's row says it is a PDF, and the MIME type of the view intent is checked below.
		app.server.putRow("c1", "system.files", new JSONObject("{id: 'manual.pdf', name: 'manual.pdf', mime: 'application/pdf'}"));
		app.server.putFile("c1", "manual.pdf", "%PDF-1.4 manual".getBytes(StandardCharsets.UTF_8));
		String link = AppController.getSettingsManager().buildAuthUrl("manual.pdf");
		// Returning true means the WebView does not load the link itself; the app downloads the
		// file instead.
		assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		Intent opened = null;
		// The download finishes off the main thread, so this polls up to 100 times, 50 ms each,
		// for the started activity.
		for (int i = 0; i < 100 && opened == null; i++) {
			app.act("wait 50");
			opened = Shadows.shadowOf(app.activity).getNextStartedActivity();
		}
		assertNotNull("a PDF viewer is asked to open the file", opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("application/pdf", opened.getType());
	}

	@Test
	public void eachChartTypeGetsItsViewAndATapShowsTheValue() throws Exception {
		// Index-matched with views: each chart type name must produce the view class at the same
		// index.
		String[] types = {"bar", "stackbar", "horizontalbar", "line", "horizontalstackbar", "pie"};
		Class<?>[] views = {BarChartView.class, StackBarChartView.class, HorizontalBarChartView.class,
				LineChartView.class, HorizontalStackBarChartView.class, PieChartView.class};
		for (int i = 0; i < types.length; i++) {
			app.act("js chart('" + types[i] + "')");
			assertEquals(types[i], views[i], widget().getClass());
		}
		// a tap on the first point of the pie that holds a slice
		Chart<?> pie = (Chart<?>) widget();
		// Scans a 4-pixel grid and stops at the first point that highlights an entry, since slice
		// positions depend on how the pie is laid out.
		for (int y = 0; y < pie.getHeight(); y += 4) {
			for (int x = 0; x < pie.getWidth(); x += 4) {
				if (pie.getHighlightByTouchPoint(x, y) != null) {
					long t = SystemClock.uptimeMillis();
					// A down followed 50 ms later by an up, at the same point, counts as a tap.
					pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
					app.quiet();
					String screen = app.screen();
					// The rows hold North 30 and South 10 in the first data column, so the tapped
					// slice shows one of those values.
					assertTrue(screen, screen.contains("North: 30.0") || screen.contains("South: 10.0"));
					return;
				}
			}
		}
		// Reached only when no grid point hit a slice.
		fail("no slice drawn");
	}

	@Test
	public void horizontalBarChartSetsItsTwoSeriesSideBySide() throws Exception {
		app.act("js chart('horizontalbar')");
		com.github.mikephil.charting.data.BarData data = ((HorizontalBarChartView) widget()).getData();
		// The first entry's x position in each data set: Planned, then Done.
		float planned = data.getDataSetByIndex(0).getEntryForIndex(0).getX();
		float done = data.getDataSetByIndex(1).getEntryForIndex(0).getX();
		// If the x positions differ by at least one bar width, the two bars do not overlap.
		assertTrue(planned + " " + done, Math.abs(planned - done) >= data.getBarWidth());
	}

	@Test
	public void messagesWaitForTheUserAndAScriptErrorShowsItsDetails() throws Exception {
		app.act("js ask()");
		assertTrue(app.screen(), app.screen().contains("Delete it?"));
		// Cancel makes App.confirm return false, so the script alerts "Kept"; the "tap OK" after
		// the check closes that alert.
		app.act("tap Cancel");
		assertTrue(app.screen(), app.screen().contains("Kept"));
		app.act("tap OK");

		// The typed text replaces the prompt's default "Bob".
		app.act("js name()", "type Ann", "tap OK");
		assertTrue(app.screen(), app.screen().contains("Hi Ann"));
		app.act("tap OK");

		app.act("js busy('Saving')");
		assertTrue(app.screen(), app.screen().contains("Saving"));
		// A null text hides the progress message again.
		app.act("js busy(null)");
		assertFalse(app.screen(), app.screen().contains("Saving"));

		app.act("js broken()");
		assertTrue(app.screen(), app.screen().contains("Oops, an error occurred!"));
		// The error dialog shows only a summary until Details is tapped.
		app.act("tap Details");
		String screen = app.screen();
		assertTrue(screen, screen.contains("Line Number: 10"));
		assertTrue(screen, screen.contains("nothing"));
	}
}
