/*
 * Drives a launched BaseActivity under Robolectric the way a device and its user would, against an
 * AppServer on loopback. The constructor runs in a fixed order: it resets the data folder, starts
 * the server, points the sign-in's server list at it, clears FileProvider's cached roots, primes
 * bitmap decoding and only then builds the activity. Each action line goes through act, which
 * dispatches to a user method, then always waits in quiet and, when host is set, runs host(). That
 * way screen() and savePng read a settled window. The activity field and the below stack are the
 * shared state: host() swaps the shown screen in and out, and every finder starts from roots() of
 * whichever screen is current.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import shadows.ShadowRhinoWebView;

/**
 * The host's and the user's part of the start, shared by StartApp and the job tests: launches
 * BaseActivity under Robolectric against the app server stand-in on loopback (its data folder
 * copied first), does what a user does (tap, type, back, menu, a page's JS call) and tells what
 * the screen shows.
 */
public class AppHarness {

	/**
	 * Started by the constructor over the copied data folder; dropAfter stops it and binds its
	 * port again.
	 */
	public final AppServer server;
	public final String url;
	/**
	 * The screen every action and finder works on; host() replaces it with a started screen or
	 * with the one below.
	 */
	public Activity activity;
	/** Whether each action ends with the device's part (host()), as in the start; else tests do it by hand */
	public boolean host;
	/**
	 * Screens covered by a started screen, the most recent on top; host() pops one when the shown
	 * screen finishes.
	 */
	private final Deque<Activity> below = new ArrayDeque<>();
	/**
	 * The permission request already answered; getLastRequestedPermission keeps returning the same
	 * request, so comparing against it makes host() grant each request only once.
	 */
	private ShadowActivity.PermissionsRequest allowed;

	public AppHarness(File source, File data) throws Exception {
		// Runs before the server starts because the server reads accounts, apps and tables from
		// these files; copy empties the target first, so every run starts from the source data.
		copy(source.toPath(), data.toPath());
		server = new AppServer(data);
		// start() binds port 0, so each harness gets a free port and the URL carries it.
		url = server.start();
		// the sign-in looks for the user on the known servers; its base URL becomes the
		// "baseurl" setting when the user has signed in
		app.account.ServerUrls.baseUrls = new String[] {url};
		app.account.ServerUrls.defaultBaseUrl = url;
		// FileProvider keeps its roots per authority for the JVM; each test has other folders
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// The field is private, hence setAccessible; clearing the static map drops every
		// authority's cached roots, so the next lookup builds them from this test's folders.
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		// the device's part before the app runs: its native graphics are set up, here by one small
		// picture decoded on the main thread as the download threads decode, so that their first
		// decodes at once don't race to set them up (that aborts the process)
		File picture = File.createTempFile("launch", ".png");
		try (OutputStream os = new FileOutputStream(picture)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		android.graphics.BitmapFactory.decodeFile(picture.getAbsolutePath());
		// Only the decode matters; its result is discarded and the temporary picture is removed at
		// once.
		picture.delete();
		// setup() takes the activity through create, start, resume and visible, so it is on screen
		// before quiet waits out its first work.
		activity = Robolectric.buildActivity(com.rennevan.BaseActivity.class).setup().get();
		quiet();
	}

	/** Does one action line: tap TEXT | type TEXT | back | menu TITLE | js CALL | wait MS */
	public void act(String line) throws Exception {
		// Example: "tap Sign in" gives space 3, verb "tap", arg "Sign in"; "back" has no space, so
		// the whole line is the verb and arg is "".
		int space = line.indexOf(' ');
		String verb = space < 0 ? line : line.substring(0, space);
		String arg = space < 0 ? "" : line.substring(space + 1).trim();
		switch (verb) {
			case "tap": tap(arg); break;
			case "type": type(arg); break;
			case "back": back(); break;
			case "menu": menu(arg); break;
			case "js": js(arg); break;
			// Advances the main looper's clock by MS and runs what falls due; an arg that is not a
			// number throws NumberFormatException.
			case "wait": Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg))); break;
			// An unknown verb only prints, and still gets the waits below, so a script carries on
			// with its next line.
			default: System.out.println("? unknown action: " + line);
		}
		// Waiting after every action lets the work it started finish before the next line or a
		// screen read.
		quiet();
		if (host) host();
	}

	/** Each action line in turn */
	public void act(String... lines) throws Exception {
		// Each line gets its own quiet and host pass; the first line that throws stops the rest.
		for (String line : lines) act(line);
	}

	/** What the screen shows: the dialogs, top first, then the activity's window, and the last toast */
	public String screen() {
		// roots() lists dialogs top first and the activity's window last, so anything that is not
		// that window is labelled as a dialog.
		StringBuilder sb = new StringBuilder();
		for (View root : roots()) {
			if (root != activity.getWindow().getDecorView()) sb.append("[dialog]\n");
			print(root, "", sb);
		}
		// This is the latest toast since the last ShadowToast.reset; without a reset the same
		// toast would be reported after every later action.
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) sb.append("[toast] ").append(toast).append('\n');
		return sb.toString();
	}

	/** Signs in on the Home app's sign-in page as a user does */
	public void signIn(String email, String password) throws Exception {
		// Each tap that names a field puts it in the way of the type that follows. A label the
		// page no longer shows only prints a "?" line, so a changed sign-in page shows up in the
		// output, not as an exception.
		act("tap Email", "type " + email, "tap OK", "tap Next", "tap Password", "type " + password, "tap OK", "tap Sign in");
	}

	public void stop() {
		// AppServer.stop does nothing more once its server is null, so this changes nothing after
		// dropAfter; the server returned by dropAfter must be stopped by its caller.
		server.stop();
	}

	/** Stops the server stand-in; on its port each call then gets the start of an answer and the connection drops */
	public com.sun.net.httpserver.HttpServer dropAfter(String start) throws Exception {
		// The old server must release its port before the line below binds it again.
		server.stop();
		// Reusing the port from url means the app keeps calling the base URL it already knows.
		com.sun.net.httpserver.HttpServer cut = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", new java.net.URL(url).getPort()), 0);
		cut.createContext("/", x -> {
			// A length of 0 asks for a chunked body. The start is written and flushed so the
			// client receives it, then the thrown exception ends the exchange before the body is
			// finished.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(start.getBytes());
			x.getResponseBody().flush();
			throw new java.io.IOException("dropped");
		});
		cut.start();
		return cut;
	}

	// ---------------------------------------------------------------- the user's part

	/**
	 * Clicks the view showing the text (the row of a list), in the top dialog or else the activity;
	 * of several, the first that takes clicks; else the image button showing the icon of that name
	 */
	public void tap(String text) {
		// Roots come top dialog first, so text in a dialog wins over the same text behind it.
		for (View root : roots()) {
			List<View> found = new ArrayList<>();
			// find collects every match in tree order, including a label and the view around it.
			find(root, text, found);
			for (View view : found) {
				// Climbs from the match through its ancestors. A list row is clicked as an item,
				// with its position and id, as a finger on the row would; otherwise the first
				// clickable ancestor is used, e.g. a button around its label.
				for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
					if (v.getParent() instanceof AdapterView) {
						AdapterView<?> list = (AdapterView<?>) v.getParent();
						int position = list.getPositionForView(v);
						list.performItemClick(v, position, list.getItemIdAtPosition(position));
						return;
					}
					if (v.isClickable()) {
						v.performClick();
						return;
					}
				}
			}
			// If no match in this root has a row or a clickable ancestor, the first match is
			// clicked anyway. Only a root without any match passes the search to the one below.
			if (!found.isEmpty()) {
				found.get(0).performClick();
				return;
			}
		}
		// Icons are tried only when no root shows the text at all.
		for (View root : roots()) {
			View icon = icon(root, text);
			if (icon != null) {
				icon.performClick();
				return;
			}
		}
		System.out.println("? nothing shows \"" + text + "\"");
	}

	/** Types into the focused field (or the first field) of the top window */
	public void type(String text) {
		// Uses the first root with a focused EditText or any shown one, so when the top dialog has
		// no field the text goes into the activity's field behind it.
		for (View root : roots()) {
			View focus = root.findFocus();
			EditText field = focus instanceof EditText ? (EditText) focus : firstField(root);
			if (field != null) {
				// setText replaces the field's whole content rather than appending to it.
				field.setText(text);
				return;
			}
		}
		System.out.println("? no field to type in");
	}

	public void back() {
		// The top showing dialog gets the back press, as the front window would on a device.
		Dialog dialog = topDialog();
		if (dialog != null) dialog.onBackPressed();
		else activity.onBackPressed();
	}

	public void menu(String title) {
		// The options menu may be null when none was created; Toolbar menus found in the window
		// are searched after it.
		Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
		List<Menu> menus = new ArrayList<>();
		if (menu != null) menus.add(menu);
		collectToolbarMenus(activity.getWindow().getDecorView(), menus);
		for (Menu m : menus) {
			for (int i = 0; i < m.size(); i++) {
				MenuItem item = m.getItem(i);
				// Titles match ignoring case, and the first matching item of the first menu that
				// has one wins.
				if (item.getTitle() != null && title.equalsIgnoreCase(item.getTitle().toString())) {
					// When no listener or intent handles the item, the activity's own
					// onOptionsItemSelected gets it, as for a normal menu selection.
					if (!m.performIdentifierAction(item.getItemId(), 0)) activity.onOptionsItemSelected(item);
					return;
				}
			}
		}
		System.out.println("? no menu item \"" + title + "\"");
	}

	/** Runs a call as a page's row or button does: in its app's page */
	public void js(String call) {
		// The call string is handed on unchanged; the harness neither checks nor waits on it here,
		// since act's quiet does the waiting.
		app.account.AppController.getInstance().openScriptPage(call);
	}

	// ---------------------------------------------------------------- the host's part

	/**
	 * The device's part after an action: a permission the app asks for is allowed (the user taps
	 * Allow), a screen of the app that the shown one starts opens over it, and a finished screen
	 * gives way to the one below
	 */
	public void host() throws Exception {
		ShadowActivity shown = Shadows.shadowOf(activity);
		// Taken from the screen shown when host() starts; it is also the one whose started intents
		// are drained below.
		ShadowActivity.PermissionsRequest asked = shown.getLastRequestedPermission();
		if (asked != null && asked != allowed) {
			allowed = asked;
			// Granting in the application shadow as well makes later permission checks agree with
			// the result just delivered.
			Shadows.shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED
			quiet();
		}
		// Drains the intents the shown screen started. A screen built in this loop is not itself
		// drained until the next host() call, because shown keeps the first screen's shadow.
		for (Intent started; (started = shown.getNextStartedActivity()) != null; ) {
			// Intents for other packages, or without a component, are consumed and dropped.
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
				below.push(activity);
				// Built with the intent, so the new screen's getIntent returns it; a class that is
				// not an Activity throws ClassCastException.
				activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
				quiet();
			}
		}
		// Pops at most one screen per call. A screen that finishes with nothing below it stays as
		// activity.
		if (activity.isFinishing() && !below.isEmpty()) activity = below.pop();
	}

	/** Waits for the app: main looper, page scripts, its own threads */
	public void quiet() throws InterruptedException {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		// The 30 s limit bounds the wait; quiet then returns even if the app is still busy.
		long end = System.currentTimeMillis() + 30000;
		int calm = 0;
		// Ends after ten passes in a row with no busy app thread, each at least a 20 ms frame, so
		// about 200 ms of calm.
		while (calm < 10 && System.currentTimeMillis() < end) {
			ShadowRhinoWebView.settle();
			looper.idleFor(Duration.ofMillis(20)); // a frame: layout and drawing
			if (appThreadsBusy()) {
				calm = 0;
				// A busy thread resets the count, and the sleep gives it time to run.
				Thread.sleep(20);
			} else {
				calm++;
			}
		}
	}

	/**
	 * A thread that runs the app's code and doesn't wait without end, other than this one, the
	 * scripts' and the launcher ("main")
	 */
	private static boolean appThreadsBusy() {
		// Takes one snapshot of every live thread with its stack.
		for (var e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			// WAITING threads are skipped, e.g. an idle pool worker; TIMED_WAITING and BLOCKED
			// threads are still inspected, so app code in a sleep loop keeps quiet waiting up to
			// its limit.
			if (t == Thread.currentThread() || t.getName().equals("JavaScript") || t.getName().equals("main")
					|| t.getState() == Thread.State.WAITING) continue;
			for (StackTraceElement frame : e.getValue()) {
				String c = frame.getClassName();
				// A thread is busy if any frame belongs to a package outside this list, i.e. app
				// code such as a frame under rennevan.download is on its stack. Code under "org."
				// is always treated as library code.
				if (!(c.startsWith("java.") || c.startsWith("javax.") || c.startsWith("jdk.") || c.startsWith("sun.")
						|| c.startsWith("com.sun.") || c.startsWith("org.") || c.startsWith("appserver.") || c.startsWith("kotlin")
						|| c.startsWith("com.google.common.")
						|| c.startsWith("shadows.") || c.startsWith("start.") || c.startsWith("android.")
						|| c.startsWith("com.android.") || c.startsWith("dalvik.") || c.startsWith("libcore."))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The showing dialogs, top first, then the activity's window */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// ShadowDialog keeps dialogs in the order they were shown, so walking backwards yields the
		// top one first.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			// Dismissed dialogs stay in that list, hence the isShowing check; the contains check
			// keeps one window from being listed twice.
			if (d.isShowing() && d.getWindow() != null && !roots.contains(d.getWindow().getDecorView())) roots.add(d.getWindow().getDecorView());
		}
		// The activity's window always comes last, so the list is never empty.
		roots.add(activity.getWindow().getDecorView());
		return roots;
	}

	public Dialog topDialog() {
		// Same backwards walk as roots(); null when no dialog is showing.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing()) return dialogs.get(i);
		return null;
	}

	private static void print(View view, String indent, StringBuilder sb) {
		// INVISIBLE or GONE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// A WebView prints only its page text from the ShadowRhinoWebView shadow, never its
		// children; under another shadow it prints nothing.
		if (view instanceof WebView) {
			Object shadow = Shadow.extract(view);
			if (shadow instanceof ShadowRhinoWebView) {
				String text = ((ShadowRhinoWebView) shadow).getPageText();
				if (!text.isEmpty()) sb.append(indent + "[web] " + text).append('\n');
			}
			return;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			// A field prints as "[hint] text", or "[field] text" without a hint; an empty field
			// still gets a line.
			sb.append(indent + "[" + (field.getHint() != null ? field.getHint() : "field") + "] " + field.getText()).append('\n');
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank text is skipped, and line breaks become " / ", so "Name\nAge" prints as "Name
			// / Age".
			if (text != null && text.toString().trim().length() > 0)
				sb.append(indent + text.toString().trim().replace("\n", " / ")).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Matched by simple name, so any RecyclerView class counts without a compile-time
			// dependency on one.
			boolean rows = view instanceof AdapterView || view.getClass().getSimpleName().equals("RecyclerView");
			for (int i = 0; i < group.getChildCount(); i++) {
				// Numbers the attached children, so "- row 1" is the first row on screen, not
				// necessarily the adapter's first item; its content follows, indented two spaces.
				if (rows) sb.append(indent + "- row " + (i + 1)).append('\n');
				print(group.getChildAt(i), rows ? indent + "  " : indent, sb);
			}
		}
	}

	private static void find(View view, String text, List<View> found) {
		// A view that is not VISIBLE hides its whole subtree from taps.
		if (view.getVisibility() != View.VISIBLE) return;
		// Trimmed text is compared ignoring case; else the content description is. A view without
		// one gives "null", so only the text "null" could match it that way.
		if (view instanceof TextView && ((TextView) view).getText() != null
				&& text.equalsIgnoreCase(((TextView) view).getText().toString().trim()))
			found.add(view);
		else if (text.equalsIgnoreCase(String.valueOf(view.getContentDescription())))
			found.add(view);
		// The search goes on into children after a match, so nested matches are all collected.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				find(group.getChildAt(i), text, found);
		}
	}

	/** The image button showing the icon of that resource name (e.g. camera_w) */
	private static View icon(View view, String name) {
		if (view.getVisibility() != View.VISIBLE) return null;
		// Only visible, clickable image views with a drawable qualify; the resource id is 0 when
		// the drawable did not come from a resource.
		if (view instanceof ImageView && view.isClickable() && ((ImageView) view).getDrawable() != null) {
			int id = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			// Compares the resource entry name, e.g. R.drawable.camera_w gives "camera_w",
			// ignoring case; the first match in tree order is returned.
			if (id != 0 && name.equalsIgnoreCase(view.getResources().getResourceEntryName(id))) return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = icon(group.getChildAt(i), name);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static EditText firstField(View view) {
		// isShown requires this view and every ancestor to be visible, so the first shown field in
		// tree order wins.
		if (view instanceof EditText && view.isShown()) return (EditText) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = firstField(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void collectToolbarMenus(View view, List<Menu> menus) {
		try {
			// getMethod finds only public methods; views without getMenu throw
			// NoSuchMethodException, which is ignored.
			Method getMenu = view.getClass().getMethod("getMenu");
			// Toolbar classes are matched by name, so both the platform and the AndroidX toolbar
			// count.
			if (view.getClass().getSimpleName().contains("Toolbar")) menus.add((Menu) getMenu.invoke(view));
		} catch (ReflectiveOperationException ignored) {
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The whole tree is walked, so every toolbar's menu is collected, outer ones first.
			for (int i = 0; i < group.getChildCount(); i++) collectToolbarMenus(group.getChildAt(i), menus);
		}
	}

	/** The activity's window (and the top dialog's over it) drawn into a PNG */
	public void savePng(File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Before layout the window measures 0, and createBitmap rejects 0, so the size is at least
		// 1 by 1.
		int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = topDialog();
		if (dialog != null && dialog.getWindow() != null) {
			View top = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres the top dialog over the window, clamped at 0 when it is wider or taller.
			// Example: w 480 and a dialog 300 wide gives x 90. Dialogs below the top one are not
			// drawn.
			canvas.translate(Math.max(0, (w - top.getWidth()) / 2f), Math.max(0, (h - top.getHeight()) / 2f));
			top.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		// Every shot is also copied to screen.png beside it, replacing the previous one, so that
		// file always holds the latest step.
		Files.copy(file.toPath(), new File(file.getParentFile(), "screen.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void copy(Path from, Path to) throws Exception {
		// The old tree is deleted deepest first: reverse path order puts children before their
		// parent, so each folder is empty when it is deleted.
		if (Files.exists(to)) {
			try (Stream<Path> walk = Files.walk(to)) {
				walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
		try (Stream<Path> walk = Files.walk(from)) {
			// The walk yields a folder before its contents, so target folders exist before their
			// files are copied. A missing source throws NoSuchFileException.
			for (Path p : (Iterable<Path>) walk::iterator) {
				// from itself relativizes to "", which resolves to the target root.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target);
			}
		}
	}
}
