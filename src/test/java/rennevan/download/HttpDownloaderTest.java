package rennevan.download;

import static org.junit.Assert.*;

import app.storage.FileCache;

import appserver.AppServer;

import com.rennevan.BaseApplication;

import java.io.File;
import java.net.ServerSocket;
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
import org.robolectric.annotation.Config;

// Server traffic through HttpDownloader against the app server stand-in over loopback.
@RunWith(RobolectricTestRunner.class)
@Config(application = HttpDownloaderTest.App.class)
public class HttpDownloaderTest {

	/** BaseApplication without the app start: getInstance() gives the context FileCache needs */
	public static class App extends BaseApplication {
		@Override
		public void onCreate() {
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(folder.newFolder("server"));
		base = server.start();
		server.addAccount(new JSONObject("{email:'ann@example.org', password:'secret1', userid:'u1', companyId:'c1', username:'ann'}"));
		server.addAccount(new JSONObject("{email:'bob@example.org', password:'secret2', userid:'u2', companyId:'c1', twofa:'424242'}"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private JSONObject logon(String body) throws Exception {
		HttpDownloader http = new HttpDownloader();
		assertEquals(200, http.sendRequest(base + "/v3/logon", null, body));
		assertEquals(200, http.getResponseCode());
		return new JSONObject(http.readString());
	}

	@Test
	public void signsInWithPasswordAndTwoFactor() throws Exception {
		JSONObject ok = logon("{\"email\":\"ann@example.org\",\"password\":\"secret1\"}");
		assertEquals("u1", ok.getString("userid"));
		assertEquals("c1", ok.getString("companyId"));
		assertTrue(ok.getString("token").length() > 0);
		assertFalse(ok.has("password"));

		JSONObject wrong = logon("{\"email\":\"ann@example.org\",\"password\":\"nope\"}");
		assertEquals("WRONGPASSWORD", wrong.getString("error"));
		assertEquals(4, wrong.getInt("remaining"));

		assertEquals("ENTERTWOFA", logon("{\"email\":\"bob@example.org\",\"password\":\"secret2\"}").getString("action"));
		assertEquals("WRONGTWOFA", logon("{\"email\":\"bob@example.org\",\"password\":\"secret2\",\"twofa\":\"1\"}").getString("error"));
		assertEquals("u2", logon("{\"email\":\"bob@example.org\",\"password\":\"secret2\",\"twofa\":\"424242\"}").getString("userid"));

		assertEquals("OK", HttpDownloader.fetch(HttpDownloader.appendParam(base + "/v3/logon", "email", "ann@example.org"), 5000));
	}

	@Test
	public void sendsTheTokenAndReadsTheBodyOrErrorBody() throws Exception {
		String token = logon("{\"email\":\"ann@example.org\",\"password\":\"secret1\"}").getString("token");

		HttpDownloader http = new HttpDownloader();
		assertEquals(200, http.sendRequest(base + "/v2/sync", token, "{\"lastBuildDate\":0}"));
		assertTrue(http.readString().contains("\"lastBuildDate\""));

		server.addApp("tasks", "Config.appid = \"tasks\";\nConfig.version = \"2\";\n", null);
		assertEquals(200, http.sendRequest(base + "/v2/getapp", token, "{\"appid\":\"tasks\",\"lang\":\"en\",\"alt\":\"mobile\"}"));
		assertTrue(http.readString().startsWith("Config.appid = \"tasks\""));

		assertEquals(403, http.sendRequest(base + "/v2/sync", "not-a-token", "{\"lastBuildDate\":0}"));
		assertEquals("Forbidden", http.readString());
	}

	@Test
	public void unreachableServerGivesFive() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		HttpDownloader http = new HttpDownloader();
		assertEquals(5, http.sendRequest("http://127.0.0.1:" + port + "/v2/sync", "t", "{}"));
		assertNull(http.readString());
		assertNull(HttpDownloader.fetch("http://127.0.0.1:" + port + "/v3/logon", 1000));
	}

	@Test
	public void downloadsAFileIntoTheCacheUnderItsUrl() throws Exception {
		String token = logon("{\"email\":\"ann@example.org\",\"password\":\"secret1\"}").getString("token");
		server.putRow("c1", "system.files", new JSONObject("{id:'f1', name:'plan.txt', mime:'text/plain', version:1}"));
		server.putFile("c1", "f1", "floor plan".getBytes(StandardCharsets.UTF_8));

		String url = HttpDownloader.appendParam(base + "/v2/downloadfile", "auth", token);
		url = HttpDownloader.appendParam(url, "id", "f1");
		File dir = folder.newFolder("out");
		File file = new HttpDownloader().download(url, dir.getPath(), null, null);

		assertNotNull(file);
		assertEquals("plan.txt", file.getName());
		assertEquals("floor plan", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(file, FileCache.findCachedFile(url));
		assertTrue(new File(dir, "plan.txt").exists());

		assertNull(new HttpDownloader().download(HttpDownloader.appendParam(url, "x", "1").replace("id=f1", "id=none"), null, null, null));
	}
}
