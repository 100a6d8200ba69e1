/*
 * Reads one header value by key from a script with ScriptScanner and checks how quotes are
 * handled.
 */
package app.library;

import static org.junit.Assert.*;

import org.junit.Test;

// Job: an app header is read key by key (Config.appid / version / title) from the script.
public class ScriptScannerTest {

	/**
	 * Returns null when the key is not found, and otherwise the string that follows the key.
	 */
	private static String read(String script, String key) {
		ScriptScanner ss = new ScriptScanner(script);
		return ss.consume(key) ? ss.readString() : null;
	}

	@Test
	public void readsASingleQuotedValueWithNoDoubleQuoteAfterIt() {
		assertEquals("3", read("Config.appid = \"tasks\";\nConfig.version = '3';\n", "Config.version"));
	}

	@Test
	public void aQuoteAfterASlashStillOpensTheString() {
		// A comment between the equals sign and the value must not stop the reader from finding
		// the quote.
		assertEquals("Orders", read("Config.title = /* shown */\"Orders\";\n", "Config.title"));
	}
}
