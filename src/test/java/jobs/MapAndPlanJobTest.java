/*
 * Checks the map and floor-plan pages by handing FormData pages straight to the AppController, the
 * way a shown list page reaches it, and then inspecting the main panel's widget. Each test signs
 * in to the demo app and waits for its start page before building a form. Placemarks are rows
 * whose style holds geo, color and img keys, and the form's payload can preset the map camera. The
 * map tests read the camera and titles from the screen dump, and render the widget to a bitmap to
 * find the drawn path and polygon. The image tests put a white PNG on the server, wait until the
 * view reports it ready, and dispatch a tap at its centre.
 */
package jobs;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.rennevan.BaseActivity;

import annotate.AnnotatableImageView;
import app.account.AppController;
import app.account.PageState;
import app.form.FormConfig;
import app.form.FormData;
import app.form.FormField;
import rennevan.ui.mainview.MainPanel;
import start.AppHarness;

// Jobs 21 and 22: the map page (layout 6) and the floor plan (layout 8), each given to the main
// panel as the app's page controller gives a list page of that layout; a tap runs the page's command.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapAndPlanJobTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;

	@Before
	public void launch() throws Exception {
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		app.signIn("demo@example.com", "demo123");
		// the start app's page comes once the sign-in's requests are answered
		for (int i = 0; i < 100 && !app.screen().contains("Check the pump"); i++) app.act("wait 100");
	}

	@After
	public void stop() {
		app.stop();
	}

	private MainPanel panel() {
		// The activity's controller is cast to MainPanel, which throws ClassCastException if
		// another controller is in place.
		return (MainPanel) ((BaseActivity) app.activity).getController();
	}

	/** Shows the form as the page controller does when a page's list is shown */
	private void show(FormData form) throws Exception {
		PageState state = new PageState();
		// The state names the app whose page is open now and the call main(), and then the form
		// goes to onRequest with an empty FormConfig.
		state.pageName = AppController.getInstance().getCurrentPage().appId;
		state.function = "main()";
		AppController.getInstance().onRequest(state, new FormConfig(), form, null, null);
		app.quiet();
	}

	@Test
	public void mapDrawsPlacemarksPathsAndPolygonsOnSatelliteAtTheSavedCameraAndATapRunsTheCommand() throws Exception {
		FormData form = new FormData();
		form.setLayout("map:satellite");
		for (int i = 0; i < 4; i++)
			form.addItem(FormField.createField((short) 1, "Pump " + i, "", null, "geo:48.1" + i + ",11.5;color:red"));
		form.addItem(FormField.createField((short) 1, "Depot", "", "App.alert('Depot opened')", "geo:48.2,11.7"));
		form.addItem(FormField.createField((short) 1, "Pipe", "", null, "img:path;geo:48.1,11.5|48.2,11.6;color:blue"));
		form.addItem(FormField.createField((short) 1, "Field", "", null, "img:polygon;geo:48.1,11.5|48.2,11.6|48.1,11.6;color:#ff00ff"));
		// Camera at 48.15,11.6, zoom 10, with tilt and bearing 0; the dump must show exactly this
		// camera, not one fitted to the placemarks.
		form.payload = new CameraPosition(new LatLng(48.15, 11.6), 10f, 0f, 0f);
		show(form);

		// at the saved camera; the four pumps close together are one cluster, without a title
		String screen = app.screen();
		// No Pump title shows, because the cluster stands in for the four pumps; Depot, farther
		// out, keeps its own title.
		assertTrue(screen, screen.contains("satellite 48.15000,11.60000 zoom 10.0") && screen.contains("Depot") && !screen.contains("Pump"));
		Bitmap map = frame(panel().getWidget());
		int[] pixels = new int[map.getWidth() * map.getHeight()];
		map.getPixels(pixels, 0, map.getWidth(), 0, 0, map.getWidth(), map.getHeight());
		// Pure Color.BLUE comes from the path's color:blue; the polygon check accepts any pixel
		// with red and blue above green, a magenta tint, so it need not be exactly #ff00ff.
		assertTrue("the path", IntStream.of(pixels).anyMatch(c -> c == Color.BLUE));
		assertTrue("the polygon", IntStream.of(pixels).anyMatch(c -> Color.red(c) > Color.green(c) && Color.blue(c) > Color.green(c)));

		// a tap on the placemark opens its info window, a tap on that runs its command
		app.act("tap Depot", "tap Depot");
		assertTrue(app.screen(), app.screen().contains("Depot opened"));
	}

	@Test
	public void withoutASavedCameraTheMapFitsThePlacemarksOrZoomsToTheOnlyOne() throws Exception {
		FormData form = new FormData();
		form.setLayout("map");
		form.addItem(FormField.createField((short) 1, "North", "", null, "geo:48.3,11.9"));
		form.addItem(FormField.createField((short) 1, "South", "", null, "geo:48.1,11.5"));
		show(form);
		// The camera fits both placemarks: its centre lies near the midpoint 48.2,11.7 (latitude
		// 48.20010 in the dump), and only the first digit of the zoom is checked.
		assertTrue(app.screen(), app.screen().contains("normal 48.20010,11.70000 zoom 9."));

		// the map is ready now: the next page is drawn at once; a placemark without a position is left out
		form = new FormData();
		form.setLayout("map");
		form.addItem(FormField.createField((short) 1, "Depot", "", null, "geo:48.2,11.7"));
		form.addItem(FormField.createField((short) 1, "Nowhere", "", null, "geo:north"));
		show(form);
		// With one placemark the map centres on it at zoom 16; "north" is not a position, so
		// Nowhere is not placed.
		assertTrue(app.screen(), app.screen().contains("normal 48.20000,11.70000 zoom 16.0") && !app.screen().contains("Nowhere"));
	}

	/** A 400 x 200 white PNG on the server as file plan1 */
	private void putPlan() throws Exception {
		// At 400 by 200 pixels, the 50,50 percent that the tests expect is pixel 200,100 of this
		// image.
		Bitmap plan = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		plan.eraseColor(Color.WHITE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		plan.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The file row and its bytes are both stored under id plan1 in company c1, the id the
		// pages then name.
		app.server.putRow("c1", "system.files", new JSONObject("{id: 'plan1', name: 'plan.png', mime: 'image/png'}"));
		app.server.putFile("c1", "plan1", png.toByteArray());
	}

	/** Waits for the image to load, then taps its middle */
	private void tapMiddle(AnnotatableImageView view) throws Exception {
		// Up to 100 waits of 50 ms; frame draws the view on each pass, since Robolectric lays out
		// but does not draw.
		for (int i = 0; i < 100 && !view.isReady(); i++) {
			app.act("wait 50");
			frame(view);
		}
		assertTrue("image loaded", view.isReady());
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart at the same point, in view coordinates, make a short tap;
		// the 500 ms wait lets its command run and show the alert.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		app.act("wait 500");
	}

	@Test
	public void imagePageTapRunsItsCommandWithThePercentPosition() throws Exception {
		putPlan();
		// The command reads this.value, which the tap sets to its position in percent of the
		// image: 50,50 for the centre.
		app.act("js WebView.showImage('plan1', \"App.alert('Tapped ' + this.value)\")");
		tapMiddle((AnnotatableImageView) panel().getWidget());
		assertTrue(app.screen(), app.screen().contains("Tapped 50,50"));
	}

	@Test
	public void floorPlanTapRunsTheCallbackWithThePercentPosition() throws Exception {
		putPlan();
		FormData form = new FormData();
		form.setLayout("floorplan");
		// The plan's file id goes in through setGroupOrMandatory, and the tap command through
		// callback.
		form.setGroupOrMandatory("plan1");
		form.callback = "App.alert('Placed at ' + this.value)";
		// Valve is placed at 25,50 percent, away from the centre, so the centre tap lands on the
		// plan and not on the item.
		form.addItem(FormField.createField((short) 1, "Valve", "", null, "geo:25,50;color:red"));
		show(form);

		tapMiddle((AnnotatableImageView) panel().getWidget());
		assertTrue(app.screen(), app.screen().contains("Placed at 50,50"));
	}

	/** Draws the view as the screen does each frame (Robolectric lays out but doesn't draw) */
	private static Bitmap frame(View view) {
		// A view that has not been laid out has zero size, and createBitmap would throw on it, so
		// null is returned instead.
		if (view.getWidth() == 0 || view.getHeight() == 0) return null;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}
}
