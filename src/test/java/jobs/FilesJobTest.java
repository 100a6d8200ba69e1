/*
 * Puts file row f1 in system.files and its bytes on the server before sign-in, then runs App's
 * file calls from script. Results are checked through the intents the activity starts, whose queue
 * setup clears, and through files written to disk. read opens an intent's content URI with the
 * content resolver, so the bytes compare with what the server holds.
 */
package jobs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowActivity;

import start.AppHarness;

// Job 29: a page downloads a server file and opens, shares, mails and prints it, exports HTML to
// a PDF (/v2/export), duplicates a file and reads the app list.
@RunWith(RobolectricTestRunner.class)
public class FilesJobTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;
	private File serverDir;
	private ShadowActivity shadow;

	@Before
	public void launch() throws Exception {
		serverDir = tmp.newFolder("server");
		app = new AppHarness(new File("start/data"), serverDir);
		// The row gives the file's name and type; putFile stores the bytes the download fetches.
		app.server.putRow("c1", "system.files", new JSONObject().put("id", "f1").put("name", "manual.pdf").put("mime", "application/pdf"));
		app.server.putFile("c1", "f1", "%PDF-1.4 pump manual".getBytes());
		app.signIn("demo@example.com", "demo123");
		shadow = Shadows.shadowOf(app.activity);
		// Intents started during sign-in are dropped, so each test's first getNextStartedActivity
		// is its own.
		shadow.clearNextStartedActivities();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void downloadedFileIsOpenedSharedMailedAndPrinted() throws Exception {
		File copies = tmp.newFolder("copies"); // the user's folder for downloads
		// With the directory setting, the downloaded file is also written there under the row's
		// name.
		app.act("js Settings.set('directory', '" + copies + "')", "js App.openFile(App.downloadFile('f1', null))");
		assertTrue(new File(copies, "manual.pdf").isFile());
		Intent open = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals("%PDF-1.4 pump manual", read(open.getData()));

		app.act("js App.share('The manual', App.downloadFile('f1', null))");
		// Share starts a chooser; the send intent itself is in its EXTRA_INTENT.
		Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("The manual", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("%PDF-1.4 pump manual", read(share.getParcelableExtra(Intent.EXTRA_STREAM)));

		app.act("js App.mailto('a@example.com;b@example.com', App.downloadFile('f1', null), 'Manual', 'See attached')");
		Intent mail = shadow.getNextStartedActivity();
		// Recipients given with ";" arrive as separate addresses.
		assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("%PDF-1.4 pump manual", read(attached.get(0)));
		assertEquals("See attached", mail.getStringExtra(Intent.EXTRA_TEXT));

		app.act("js App.printFile(App.downloadFile('f1', null))");
		assertFalse(app.screen(), app.screen().contains("error occurred"));
	}

	@Test
	public void htmlIsExportedToAPdfThatOpens() throws Exception {
		app.act("js App.openFile(App.createPdf('<h1>Pump report</h1><p>All fine</p>'))");
		Intent open = shadow.getNextStartedActivity();
		assertEquals("application/pdf", open.getType());
		String pdf = read(open.getData());
		assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Pump report"));
		File copies = tmp.newFolder("copies");
		app.act("js Settings.set('directory', '" + copies + "')", "js App.createPdf('<p>Copied</p>')");
		// With the directory set, createPdf writes exactly one copy there.
		assertEquals(1, copies.list().length);
	}

	@Test
	public void duplicateGetsTheSameContentOnTheServer() throws Exception {
		app.act("js App.alert('copy ' + App.duplicatePicture('f1', 'manual copy.pdf', 'item', 't1'))");
		String screen = app.screen();
		// The new id is the text after "copy " up to the first space or newline.
		String id = screen.substring(screen.indexOf("copy ") + 5).split("\\s")[0];
		// The sync sends the new row; the server then holds the same bytes under files/c1 and the
		// id.
		app.act("tap OK", "js App.sync()");
		JSONObject copy = app.server.getRow("c1", "system.files", id);
		assertEquals("manual copy.pdf", copy.getString("name"));
		assertEquals("t1", copy.getString("linkedrecid"));
		assertEquals("%PDF-1.4 pump manual", new String(Files.readAllBytes(new File(serverDir, "files/c1/" + id).toPath())));
	}

	@Test
	public void downloadFilesReportsCompletionAndAMissingFileGivesNull() throws Exception {
		// One id has no file on the server, and the completion message still shows.
		app.act("js App.downloadFiles('f1|nofile')");
		assertTrue(app.screen(), app.screen().contains("Download Complete"));
		app.act("tap OK", "js App.alert('got ' + App.downloadFile('nofile', null))");
		assertTrue(app.screen(), app.screen().contains("got null"));
	}

	@Test
	public void aDownloadThatBreaksOffGivesNull() throws Exception {
		// The answer breaks off after part of the PDF; downloadFile must give null rather than a
		// partial file.
		com.sun.net.httpserver.HttpServer cut = app.dropAfter("%PDF-1.4 pu");
		app.act("js App.alert('got ' + App.downloadFile('f1', null))");
		cut.stop(0);
		assertTrue(app.screen(), app.screen().contains("got null"));
	}

	@Test
	public void getListNamesTheUsersApps() throws Exception {
		app.act("js App.alert('apps ' + App.getList())");
		String screen = app.screen();
		// The JSON array runs from after "apps " to the first "]" after it.
		JSONArray apps = new JSONArray(screen.substring(screen.indexOf("apps ") + 5, screen.indexOf("]", screen.indexOf("apps ")) + 1));
		assertEquals("tasks", apps.getJSONObject(0).getString("id"));
	}

	private String read(Uri uri) throws Exception {
		try (InputStream in = app.activity.getContentResolver().openInputStream(uri)) {
			// Decoded with the default charset, enough for these plain ASCII bytes.
			return new String(in.readAllBytes());
		}
	}
}
