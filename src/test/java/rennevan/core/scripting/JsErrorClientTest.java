package rennevan.core.scripting;

import static org.junit.Assert.*;

import android.webkit.ConsoleMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Job: a page script's console.log is no script error (only errors reach the error dialog).
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsErrorClientTest {

	@Test
	public void aLogMessageIsLeftToTheWebView() {
		// no script host: a log message must not reach the error dialog or the host
		JsErrorClient client = new JsErrorClient(null);
		assertFalse(client.onConsoleMessage(new ConsoleMessage("loaded", "page.html", 3, ConsoleMessage.MessageLevel.LOG)));
	}
}
