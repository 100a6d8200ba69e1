/*
 * Loads the app's include.js asset into a WebView together with a short script. A recording bridge
 * object then shows which bridge methods the List and Query wrappers call and with what arguments.
 * The same bridge serves as _Query and, when asked, as _List, and any console message fails the
 * run.
 */
package app.library;

import static org.junit.Assert.*;

import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shadows.ShadowRhinoWebView;

// include.js: List/Query pass on as many arguments as given (the bridge picks its method by their
// number), objects as JSON text, and give JSON answers back as objects; without _List (the
// background page) List is undefined and the rest still works.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IncludeScriptTest {

	/**
	 * The show overloads differ only in argument count; select answers JSON text and insert a
	 * plain id, and every call is logged with its name and arguments.
	 */
	public static class Bridge {
		final List<String> calls = new ArrayList<>();

		@JavascriptInterface public void show() { calls.add("show()"); }
		@JavascriptInterface public void show(String title) { calls.add("show(" + title + ")"); }
		@JavascriptInterface public String select(String table, String columns, String where, String sort) {
			calls.add("select(" + table + "," + columns + "," + where + "," + sort + ")");
			return "[{\"name\":\"a\",\"qty\":2}]";
		}
		@JavascriptInterface public String insert(String table, String json) {
			calls.add("insert(" + table + "," + json + ")");
			return "id1";
		}
	}

	private List<String> run(boolean withList, String script) throws Exception {
		String include;
		// Read from the test application's assets, so the tested file is the one the app ships.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("include.js")) {
			include = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Bridge bridge = new Bridge();
		List<String> errors = new ArrayList<>();
		WebView view = new WebView(RuntimeEnvironment.getApplication());
		view.getSettings().setJavaScriptEnabled(true);
		// Without _List the wrappers must still load, which backgroundPageHasNoList depends on.
		if (withList) view.addJavascriptInterface(bridge, "_List");
		view.addJavascriptInterface(bridge, "_Query");
		view.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage m) {
				// Script errors reach the console; recording them lets run assert that there were
				// none.
				errors.add(m.message());
				return true;
			}
		});
		// include.js comes first in the same script block, with a line break so its last line
		// cannot run into the test script.
		view.loadDataWithBaseURL("max://app.example", "<script>" + include + "\r\n" + script + "</script>", "text/html", "UTF-8", null);
		ShadowRhinoWebView.settle();
		assertEquals(List.of(), errors);
		return bridge.calls;
	}

	@Test
	public void wrappersPassArgumentsAndJson() throws Exception {
		List<String> calls = run(true, "var rows = Query.select('item', 'name;qty', null, 'name');\n"
				+ "List.show(); List.show(rows[0].name + rows[0].qty);\n"
				+ "Query.insert('item', { name: 'b', qty: 3 });");
		// The null where is passed on and prints as null, the object arrives as JSON text, and
		// "a2" shows that the select answer came back as objects.
		assertEquals(List.of("select(item,name;qty,null,name)", "show()", "show(a2)",
				"insert(item,{\"name\":\"b\",\"qty\":3})"), calls);
	}

	@Test
	public void backgroundPageHasNoList() throws Exception {
		// The insert happens only if List is undefined, and its string argument is passed on as it
		// is.
		List<String> calls = run(false, "if (typeof List === 'undefined') Query.insert('log', 'x');");
		assertEquals(List.of("insert(log,x)"), calls);
	}
}
