// Stands in for the script engine of android.webkit.WebView, which Robolectric doesn't have (its
// WebView only records what is loaded). A Robolectric shadow of WebView that runs the <script>
// blocks of loaded HTML (loadDataWithBaseURL, loadData, loadUrl of an address it can read), javascript: URLs and evaluateJavascript
// with Rhino, one page scope per load, and exposes each object given to addJavascriptInterface
// under its name with its @JavascriptInterface methods. As in the WebView, the scripts run on a
// thread of their own ("JavaScript", shared by all WebViews), bridge methods are called on it, and
// onPageFinished, the evaluateJavascript callback and console messages (script errors included)
// reach the clients on the main looper, whose clock also times setTimeout. Arguments are converted as the WebView's bridge converts
// them (found by name and number of arguments; to String: numbers and booleans as text, undefined
// as "undefined", null and objects as null; to numbers: numbers, else 0; to boolean: booleans,
// else false). Tests call settle() to run the main looper until the scripts are done.
// Registered for every test in src/test/resources/robolectric.properties.
package shadows;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

@Implements(WebView.class)
public class ShadowRhinoWebView extends ShadowWebView {

	private static final Pattern SCRIPT = Pattern.compile("<script\\b([^>]*)>(.*?)</script\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TAG = Pattern.compile("<script\\b.*?</script\\s*>|<style\\b.*?</style\\s*>|<[^>]*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static ExecutorService engine = newEngine();
	private static Thread engineThread;
	/** scripts queued or running */
	private static final AtomicInteger pending = new AtomicInteger();
	private static volatile boolean running;

	@RealObject private WebView realView;
	private final Map<String, Object> bridges = new LinkedHashMap<>();
	/** the scope of the page now loaded; replaced by each load */
	private volatile ScriptableObject page;
	private volatile String pageHtml = "";

	private static ExecutorService newEngine() {
		return Executors.newSingleThreadExecutor(r -> {
			engineThread = new Thread(r, "JavaScript");
			engineThread.setDaemon(true);
			return engineThread;
		});
	}

	/** Drops the script thread of the last test (interrupting a script that waits for the user) */
	@Resetter
	public static void reset() {
		ShadowWebView.reset();
		engine.shutdownNow();
		engine = newEngine();
		pending.set(0);
	}

	// ---------------------------------------------------------------- the WebView's methods

	@Implementation
	protected void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
		synchronized (bridges) {
			bridges.put(name, object);
		}
	}

	@Implementation
	protected void removeJavascriptInterface(String name) {
		super.removeJavascriptInterface(name);
		synchronized (bridges) {
			bridges.remove(name);
		}
	}

	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		loadHtml(data, baseUrl != null ? baseUrl : "about:blank");
	}

	@Implementation
	protected void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		if ("base64".equalsIgnoreCase(encoding))
			data = new String(android.util.Base64.decode(data, android.util.Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8);
		// Other data is used as it stands here, while the WebView reads %xx escapes in it as the
		// bytes they stand for.
		loadHtml(data, "data:" + mimeType);
	}

	@Implementation
	protected void loadUrl(String url) {
		if (url != null && url.startsWith("javascript:")) {
			runScript(url.substring("javascript:".length()), null);
			return;
		}
		super.loadUrl(url, null);
		// the page at the address; where none answers (no network here) the page is empty
		String html = "";
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			// nothing to show
		}
		loadHtml(html, url);
	}

	@Implementation
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		loadUrl(url);
	}

	@Implementation
	protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		super.evaluateJavascript(script, resultCallback);
		runScript(script, resultCallback);
	}

	// ---------------------------------------------------------------- for tests and the runner

	/** The text of the page loaded last, without tags, scripts and styles */
	public String getPageText() {
		return TAG.matcher(pageHtml).replaceAll(" ").replaceAll("\\s+", " ").trim();
	}

	/**
	 * Runs the main looper until no script is queued or running and the looper is idle, or a
	 * script waits for the user (a confirm or prompt dialog), at most 30 seconds. Call it on the
	 * main thread.
	 */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			main.idle();
			if (main.isIdle() && (pending.get() == 0 || waitsForUser()))
				return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean waitsForUser() {
		Thread t = engineThread;
		return running && t != null && t.getState() == Thread.State.WAITING;
	}

	// ---------------------------------------------------------------- loading and running

	private void loadHtml(String html, String url) {
		final String text = html == null ? "" : html;
		final boolean scripts = realView.getSettings().getJavaScriptEnabled();
		submit(() -> {
			pageHtml = text;
			Context cx = enter();
			try {
				page = newPage(cx);
				if (scripts) {
					Matcher m = SCRIPT.matcher(text);
					while (m.find()) {
						// Scripts with a src attribute are skipped here rather than fetched and
						// run as in the WebView, so anything they define is missing from the page.
						if (m.group(1).toLowerCase().contains("src="))
							continue;
						int line = 1;
						for (int i = 0; i < m.start(2); i++)
							if (text.charAt(i) == '\n') line++;
						evaluate(cx, m.group(2), url, line);
					}
				}
			} finally {
				Context.exit();
			}
			toMain(() -> {
				WebViewClient client = getWebViewClient();
				if (client != null) client.onPageFinished(realView, url);
			});
		});
	}

	private void runScript(String script, ValueCallback<String> callback) {
		if (!realView.getSettings().getJavaScriptEnabled()) {
			if (callback != null) toMain(() -> callback.onReceiveValue("null"));
			return;
		}
		submit(() -> {
			Context cx = enter();
			String json;
			try {
				if (page == null) page = newPage(cx);
				Object result = evaluate(cx, script, "javascript", 1);
				json = toJson(cx, page, result);
			} finally {
				Context.exit();
			}
			if (callback != null) toMain(() -> callback.onReceiveValue(json));
		});
	}

	private static void submit(Runnable task) {
		pending.incrementAndGet();
		engine.execute(() -> {
			running = true;
			try {
				task.run();
			} finally {
				running = false;
				pending.decrementAndGet();
			}
		});
	}

	private static Context enter() {
		Context cx = Context.enter();
		cx.setInterpretedMode(true);
		// Rhino's ES6 mode covers only part of the language the WebView's engine runs, so newer
		// syntax can fail here.
		cx.setLanguageVersion(Context.VERSION_ES6);
		return cx;
	}

	private void toMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Runs a script in the page; an error goes to the chrome client, as the WebView's console does */
	private Object evaluate(Context cx, String source, String name, int line) {
		try {
			return cx.evaluateString(page, source, name, line, null);
		} catch (RhinoException e) {
			String kind = e instanceof EvaluatorException ? "SyntaxError: " : "";
			console("Uncaught " + kind + e.details(), e.lineNumber(), e.sourceName(), ConsoleMessage.MessageLevel.ERROR);
			return Undefined.instance;
		}
	}

	private void console(String message, int line, String source, ConsoleMessage.MessageLevel level) {
		ConsoleMessage msg = new ConsoleMessage(message, source, line, level);
		toMain(() -> {
			WebChromeClient chrome = getWebChromeClient();
			if (chrome != null) chrome.onConsoleMessage(msg);
		});
	}

	/** A new global object: the standard objects, window, console, setTimeout/clearTimeout and the bridges */
	private ScriptableObject newPage(Context cx) {
		// The scope has no document or other DOM, nor alert, fetch or setInterval, which the
		// WebView's pages have; scripts that use them fail with an error sent to the console.
		ScriptableObject scope = cx.initSafeStandardObjects();
		scope.put("window", scope, scope);
		Scriptable console = cx.newObject(scope);
		// Only log, info, warn and error exist here; the WebView's console also has debug, table
		// and more.
		console.put("log", console, new Native(scope, "log", args -> consoleLog(args, ConsoleMessage.MessageLevel.LOG)));
		console.put("info", console, new Native(scope, "info", args -> consoleLog(args, ConsoleMessage.MessageLevel.LOG)));
		console.put("warn", console, new Native(scope, "warn", args -> consoleLog(args, ConsoleMessage.MessageLevel.WARNING)));
		console.put("error", console, new Native(scope, "error", args -> consoleLog(args, ConsoleMessage.MessageLevel.ERROR)));
		scope.put("console", scope, console);
		final ScriptableObject own = scope;
		Handler main = new Handler(Looper.getMainLooper());
		Map<Integer, Runnable> timers = new java.util.concurrent.ConcurrentHashMap<>();
		scope.put("setTimeout", scope, new Native(scope, "setTimeout", args -> {
			// A string given in place of a function is not run here, as the WebView would run it,
			// and the call returns undefined rather than a timer id.
			if (args.length == 0 || !(args[0] instanceof Function)) return Undefined.instance;
			Function f = (Function) args[0];
			long delay = args.length > 1 ? (long) ScriptRuntime.toNumber(args[1]) : 0;
			// Ids start at the number of pending timers plus one and skip taken ones, so they come
			// again: with 1 and 2 pending and 1 fired, the next is 3; once none is pending the
			// next is 1 again, while the WebView keeps counting up within a page.
			int id = timers.size() + 1;
			while (timers.containsKey(id)) id++;
			final int timer = id;
			Runnable run = () -> submit(() -> {
				timers.remove(timer);
				if (page != own) return; // the page was replaced
				Context c = enter();
				try {
					// Arguments after the delay are not passed to the function here, though the
					// WebView passes them.
					f.call(c, own, own, new Object[0]);
				} catch (RhinoException e) {
					console("Uncaught " + e.details(), e.lineNumber(), e.sourceName(), ConsoleMessage.MessageLevel.ERROR);
				} finally {
					Context.exit();
				}
			});
			timers.put(timer, run);
			main.postDelayed(run, Math.max(0, delay));
			return timer;
		}));
		scope.put("clearTimeout", scope, new Native(scope, "clearTimeout", args -> {
			Runnable run = args.length > 0 ? timers.remove((int) ScriptRuntime.toNumber(args[0])) : null;
			if (run != null) main.removeCallbacks(run);
			return Undefined.instance;
		}));
		synchronized (bridges) {
			for (Map.Entry<String, Object> e : bridges.entrySet())
				scope.put(e.getKey(), scope, bridge(cx, scope, e.getValue()));
		}
		return scope;
	}

	private Object consoleLog(Object[] args, ConsoleMessage.MessageLevel level) {
		StringBuilder sb = new StringBuilder();
		for (Object a : args) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(ScriptRuntime.toString(a));
		}
		console(sb.toString(), 0, "console", level);
		return Undefined.instance;
	}

	private static String toJson(Context cx, Scriptable scope, Object value) {
		if (value == null || value instanceof Undefined || value instanceof Function)
			return "null";
		Object json = NativeJSON.stringify(cx, scope, value, null, null);
		return json instanceof String ? (String) json : "null";
	}

	// ---------------------------------------------------------------- bridges

	/** The object's @JavascriptInterface methods as functions of a plain JS object */
	private static Scriptable bridge(Context cx, Scriptable scope, Object target) {
		Map<String, List<Method>> methods = new LinkedHashMap<>();
		for (Method m : target.getClass().getMethods()) {
			if (m.isAnnotationPresent(JavascriptInterface.class) && !Modifier.isStatic(m.getModifiers()))
				methods.computeIfAbsent(m.getName(), k -> new ArrayList<>()).add(m);
		}
		Scriptable obj = cx.newObject(scope);
		for (Map.Entry<String, List<Method>> e : methods.entrySet())
			obj.put(e.getKey(), obj, new BridgeMethod(scope, target, e.getKey(), e.getValue()));
		return obj;
	}

	/** A method found by name and number of arguments */
	private static class BridgeMethod extends BaseFunction {
		private final Object target;
		private final String name;
		private final List<Method> overloads;

		BridgeMethod(Scriptable scope, Object target, String name, List<Method> overloads) {
			super(scope, ScriptableObject.getFunctionPrototype(scope));
			this.target = target;
			this.name = name;
			this.overloads = overloads;
		}

		@Override
		public String getFunctionName() {
			return name;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Method method = null;
			for (Method m : overloads) {
				if (m.getParameterCount() == args.length) {
					method = m;
					break;
				}
			}
			if (method == null)
				throw ScriptRuntime.constructError("Error", "Method not found");
			Class<?>[] types = method.getParameterTypes();
			Object[] javaArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				javaArgs[i] = toJava(args[i], types[i]);
			Object result;
			try {
				method.setAccessible(true);
				result = method.invoke(target, javaArgs);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
				throw ScriptRuntime.constructError("Error", "Java exception was raised during method invocation");
			} catch (IllegalAccessException e) {
				throw ScriptRuntime.constructError("Error", "Method not found");
			}
			return toJs(cx, scope, result, method.getReturnType());
		}
	}

	private static Object toJava(Object value, Class<?> type) {
		boolean undefined = value instanceof Undefined;
		boolean number = value instanceof Number;
		boolean bool = value instanceof Boolean;
		boolean string = value instanceof CharSequence;
		if (type == String.class) {
			if (string) return value.toString();
			if (number) return ScriptRuntime.numberToString(((Number) value).doubleValue(), 10);
			if (bool) return value.toString();
			return undefined ? "undefined" : null;
		}
		if (type == boolean.class || type == Boolean.class)
			return bool ? value : Boolean.FALSE;
		double d = number ? ((Number) value).doubleValue() : 0;
		if (type == int.class || type == Integer.class) return (int) d;
		if (type == long.class || type == Long.class) return (long) d;
		if (type == double.class || type == Double.class) return d;
		if (type == float.class || type == Float.class) return (float) d;
		if (type == short.class || type == Short.class) return (short) d;
		if (type == byte.class || type == Byte.class) return (byte) d;
		if (type == char.class || type == Character.class) return (char) d;
		return null;
	}

	private static Object toJs(Context cx, Scriptable scope, Object result, Class<?> type) {
		if (type == void.class) return Undefined.instance;
		if (result == null) return null;
		if (result instanceof String || result instanceof Boolean) return result;
		if (result instanceof Character) return result.toString();
		if (result instanceof Number) return ((Number) result).doubleValue();
		return bridge(cx, ScriptableObject.getTopLevelScope(scope), result);
	}

	/** A plain native function of the page (console, setTimeout) */
	private static class Native extends BaseFunction {
		interface Body { Object apply(Object[] args); }

		private final String name;
		private final Body body;

		Native(Scriptable scope, String name, Body body) {
			super(scope, ScriptableObject.getFunctionPrototype(scope));
			this.name = name;
			this.body = body;
		}

		@Override
		public String getFunctionName() {
			return name;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return body.apply(args);
		}
	}
}
