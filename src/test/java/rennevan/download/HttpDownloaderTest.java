/*
 * Points HttpDownloader at a loopback port where nothing listens and checks its three failure
 * answers: sendRequest gives 5, readString afterwards gives null, and fetch with a 1000 ms timeout
 * gives null.
 */
package rennevan.download;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// HttpDownloader's answer when no server listens.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpDownloaderTest {

	@Test
	public void unreachableServerGivesFive() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and closing the socket at once leaves that port
		// with no listener, so the connections below are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		HttpDownloader http = new HttpDownloader();
		assertEquals(5, http.sendRequest("http://127.0.0.1:" + port + "/v2/sync", "t", "{}"));
		assertNull(http.readString());
		assertNull(HttpDownloader.fetch("http://127.0.0.1:" + port + "/v3/logon", 1000));
	}
}
