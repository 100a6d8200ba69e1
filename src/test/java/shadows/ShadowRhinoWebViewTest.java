package shadows;

import static org.junit.Assert.*;

import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The pages' scripts drive Java bridges as in the WebView: a loaded page calls a bridge, then a
// javascript: URL and evaluateJavascript run in the same page; errors reach the chrome client.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShadowRhinoWebViewTest {

	public static class Bridge {
		final List<String> calls = new ArrayList<>();

		@JavascriptInterface
		public void show(String text) {
			calls.add("show:" + text);
		}

		@JavascriptInterface
		public void show(String text, String title) {
			calls.add("show2:" + text + "/" + title);
		}

		@JavascriptInterface
		public int add(int a, long b) {
			return a + (int) b;
		}

		@JavascriptInterface
		public boolean check(boolean flag) {
			return !flag;
		}

		public String hidden() {
			return "not exposed";
		}
	}

	private WebView newView(Bridge bridge, List<String> events) {
		WebView view = new WebView(RuntimeEnvironment.getApplication());
		view.getSettings().setJavaScriptEnabled(true);
		view.addJavascriptInterface(bridge, "Host");
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView v, String url) {
				events.add("finished:" + url);
			}
		});
		view.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage m) {
				events.add(m.lineNumber() + ":" + m.message());
				return true;
			}
		});
		return view;
	}

	@Test
	public void pageScriptsCallTheBridgeAndKeepTheirState() {
		Bridge bridge = new Bridge();
		List<String> events = new ArrayList<>();
		WebView view = newView(bridge, events);

		view.loadDataWithBaseURL("max://app.example",
				"<script>var n = Host.add(2, 3);\r\nfunction onload() { Host.show('n=' + n); }</script>"
				+ "<script>onload()</script>", "text/html", "UTF-8", null);
		ShadowRhinoWebView.settle();
		assertEquals(List.of("show:n=5"), bridge.calls);
		assertEquals(List.of("finished:max://app.example"), events);

		view.loadUrl("javascript:Host.show(n * 2, 'title')");
		List<String> results = new ArrayList<>();
		view.evaluateJavascript("({ n: n, flag: Host.check(true), hidden: typeof Host.hidden })", results::add);
		ShadowRhinoWebView.settle();
		assertEquals("show2:10/title", bridge.calls.get(1));
		assertEquals(List.of("{\"n\":5,\"flag\":false,\"hidden\":\"undefined\"}"), results);
	}

	@Test
	public void argumentsAreConvertedAsTheWebViewBridgeDoes() {
		Bridge bridge = new Bridge();
		List<String> events = new ArrayList<>();
		WebView view = newView(bridge, events);

		view.loadData("<script>Host.show(undefined); Host.show(null, true); Host.show(1.5, String(Host.add('7', 4.9)))"
				+ "</script>", "text/html", "UTF-8");
		ShadowRhinoWebView.settle();
		assertEquals(List.of("show:undefined", "show2:null/true", "show2:1.5/4"), bridge.calls);
	}

	@Test
	public void scriptErrorsReachTheChromeClientWithTheirLine() {
		Bridge bridge = new Bridge();
		List<String> events = new ArrayList<>();
		WebView view = newView(bridge, events);

		view.loadDataWithBaseURL(null, "<html>\n<script>\nHost.show('a');\nmissing();\n</script>\n<script>Host.show('b', 'c', 'd')</script>",
				"text/html", "UTF-8", null);
		ShadowRhinoWebView.settle();
		assertEquals(List.of("show:a"), bridge.calls);
		assertEquals(3, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("4:Uncaught ReferenceError:"));
		assertEquals("6:Uncaught Error: Method not found", events.get(1));
		assertEquals("finished:about:blank", events.get(2));
	}
}
