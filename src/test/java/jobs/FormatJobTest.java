/*
 * Checks the strings that the script's Format calls produce inside a signed-in demo app. Each test
 * passes a list of script expressions to format. The page then shows their results in one alert,
 * joined by " | ". format waits for that dialog, cuts its text out of the screen dump, closes it
 * and splits the text back into one string per call, so each result sits at the index of its call.
 * Before each test a fresh harness is built over its own temporary server folder, and after the
 * test it is stopped.
 */
package jobs;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppHarness;

// Job 30: a page's Format.* calls, shown with App.alert.
@RunWith(RobolectricTestRunner.class)
public class FormatJobTest {

	/**
	 * TemporaryFolder gives each test an empty folder for the server and deletes it afterwards, so
	 * no server state carries from one test to the next.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	@Before
	public void launch() throws Exception {
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		app.signIn("demo@example.com", "demo123");
	}

	@After
	public void stop() {
		app.stop();
	}

	/** What App.alert shows for the values a page formats, joined by " | " */
	private String[] format(String... calls) throws Exception {
		// The calls are pasted into one JavaScript array literal as written, so each must be a
		// complete expression; quotes inside them reach the script unchanged.
		app.act("js App.alert([" + String.join(",", calls) + "].join(' | '))");
		// Polls up to 20 times with 200 ms waits, about 4 s in all, for the dialog marker; the
		// assert below reports the whole screen if it never appears.
		for (int i = 0; i < 20 && !app.screen().contains("[dialog]\n"); i++) app.act("wait 200");
		String screen = app.screen();
		assertTrue(screen, screen.contains("[dialog]\n"));
		// 9 is the length of "[dialog]\n", so the text starts right after that marker and ends
		// before the line holding the OK button.
		String line = screen.substring(screen.indexOf("[dialog]\n") + 9, screen.indexOf("\nOK\n"));
		app.act("back");
		// The -1 limit keeps trailing empty strings, so a call that formats to "" still has its
		// slot: "x | " splits into "x" and "", while the default limit would give only "x".
		return line.split(" \\| ", -1);
	}

	@Test
	public void pageFormatsDatesNumbersAndTexts() throws Exception {
		long noon = 1699963200000L; // Nov 14, 2023 12:00 UTC, a Tuesday
		String[] v = format("Format.date(" + noon + ")", "Format.datetime(" + noon + ")", "Format.time(" + noon + ")",
				"Format.dayOfWeek(" + noon + ")", "Format.month(" + noon + ")", "Format.duration(90)",
				"Format.timediff(new Date().getTime() - 7200000)", "Format.number(1234.5)", "Format.price(12.5)",
				"Format.price(12.5, 'EUR')", "Format.address('Suite 4', '1 Main St', '62701', 'IL', 'Springfield')",
				"Format.phone('+14155552671')", "Format.distance(1500)", "Format.filesize(2048)", "Format.frequency(7)",
				"Format.options('b|c', 'a:Red|b:Green|c:Blue')", "Format.text('plain words')",
				"Format.age(new Date().getTime() - 400 * 86400000)", "Format.quote('say \"hi\"')");
		assertEquals("Nov 14, 2023", v[0]);
		// The hour depends on the device time zone, so the datetime is only checked to start with
		// the date and end with the same text Format.time gave.
		assertTrue(v[1], v[1].startsWith("Nov 14, 2023 ") && v[1].endsWith(v[2]));
		assertTrue(v[2], v[2].matches("\\d{1,2}:00 [AP]M"));
		assertEquals("Tuesday", v[3]);
		assertEquals("November 2023", v[4]);
		assertEquals("1h30", v[5]);
		// 7200000 ms is two hours back; the expected text, with its double space, must match
		// exactly.
		assertEquals("2 h  ago", v[6]);
		assertEquals("1,234.5", v[7]);
		assertEquals("$12.50", v[8]);
		assertEquals("€12.50", v[9]);
		assertEquals("Suite 4 / 1 Main St Springfield IL, 62701", v[10]);
		assertEquals("+1 415-555-2671", v[11]);
		// The expected 0.9 miles matches 1500 metres, about 0.93 miles, rounded to one decimal.
		assertEquals("0.9 miles", v[12]);
		// 2048 / 1024 = 2, shown as a whole number of KB.
		assertEquals("2 KB", v[13]);
		assertEquals("1 week", v[14]);
		assertEquals("Green, Blue", v[15]);
		assertEquals("plain words", v[16]);
		// 400 * 86400000 is worked out as a JavaScript number in the script, so it does not
		// overflow as a Java int would; 400 days back reads as one year.
		assertEquals("1 year ago", v[17]);
		assertEquals("\"say \\\"hi\\\"\"", v[18]);
	}

	@Test
	public void durationNumberAndTimediffBranches() throws Exception {
		String[] v = format("Format.duration(45)", "Format.duration(0)", "Format.duration(125)", "Format.number(42.7, 5)",
				"Format.timediff(new Date().getTime() - 1000)", "Format.options('', 'a:Red')",
				"Format.timediff(new Date().getTime() + 3 * 86400000 + 60000)");
		assertEquals("45min", v[0]);
		// A zero duration formats to an empty string; the -1 split in format keeps its slot.
		assertEquals("", v[1]);
		assertEquals("2h05", v[2]);
		// The second argument pads to 5 digits, and the fraction of 42.7 does not appear: 42
		// becomes 00042.
		assertEquals("00042", v[3]);
		assertEquals("just now", v[4]);
		// An empty selection gives an empty string even though the option list has an entry.
		assertEquals("", v[5]);
		// The extra minute keeps the difference above three full days while the script runs, so it
		// reads "in 3 days" rather than a smaller count.
		assertEquals("in 3 days", v[6]);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "en-rGB") // a device in the United Kingdom
	public void ukAddressesPutTheStreetFirst() throws Exception {
		// With an empty first argument, no leading part and no " / " separator appear before the
		// street.
		assertEquals("10 Downing St London Greater London, SW1A 2AA",
				format("Format.address('', '10 Downing St', 'SW1A 2AA', 'Greater London', 'London')")[0]);
	}
}
