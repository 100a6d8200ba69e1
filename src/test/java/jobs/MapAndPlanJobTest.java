package jobs;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.ClusterManager;
import com.rennevan.BaseActivity;

import annotate.AnnotatableImageView;
import app.account.AppController;
import app.account.PageState;
import app.form.FormConfig;
import app.form.FormData;
import app.form.FormField;
import app.map.kml.KmlMapOverlay;
import app.map.kml.PlacemarkItem;
import rennevan.ui.mainview.MainPanel;
import start.AppHarness;

// Jobs 21 and 22: the map page (layout 6) and the floor plan (layout 8), each given to the main
// panel as the app's page controller gives a list page of that layout; a tap runs the page's command.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapAndPlanJobTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;
	/** the calls the map got, "name arg" */
	private final List<String> calls = new ArrayList<>();
	private final List<Object> args = new ArrayList<>();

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
		return (MainPanel) ((BaseActivity) app.activity).getController();
	}

	/** Shows the form as the page controller does when a page's list is shown */
	private void show(FormData form) throws Exception {
		PageState state = new PageState();
		state.pageName = AppController.getInstance().getCurrentPage().appId;
		state.function = "main()";
		AppController.getInstance().onRequest(state, new FormConfig(), form, null, null);
		app.quiet();
	}

	@Test
	public void mapDrawsPlacemarksPathsAndPolygonsOnSatelliteAtTheSavedCameraAndATapRunsTheCommand() throws Exception {
		FormData form = new FormData();
		form.setLayout("map:satellite");
		for (int i = 0; i < 5; i++)
			form.addItem(FormField.createField((short) 1, "Pump " + i, "", "App.alert('Pump " + i + "')", "geo:48.1" + i + ",11.5;color:red"));
		form.addItem(FormField.createField((short) 1, "Pipe", "", null, "img:path;geo:48.1,11.5|48.2,11.6;color:blue"));
		form.addItem(FormField.createField((short) 1, "Field", "", null, "img:polygon;geo:48.1,11.5|48.2,11.6|48.1,11.6"));
		CameraPosition saved = new CameraPosition(new LatLng(48.1, 11.5), 12f, 0f, 0f);
		form.payload = saved;
		show(form);

		View widget = panel().getWidget();
		KmlMapOverlay overlay = (KmlMapOverlay) field(panel(), "gridWidget");
		assertSame(overlay.getView(), widget);

		mapReady(overlay);

		assertTrue(calls.toString(), calls.contains("setMapType " + GoogleMap.MAP_TYPE_SATELLITE));
		assertTrue(calls.toString(), calls.contains("addPolyline"));
		assertTrue(calls.toString(), calls.contains("addPolygon"));
		assertTrue("the saved camera", args.contains(saved));
		ClusterManager<?> clusters = (ClusterManager<?>) field(overlay, "clusterManager");
		assertEquals(5, clusters.getAlgorithm().getItems().size());
		assertTrue("the cluster is drawn as a marker", calls.contains("addMarker"));

		// the info window of a placemark tapped: the cluster manager hands its item on
		PlacemarkItem pump = (PlacemarkItem) clusters.getAlgorithm().getItems().iterator().next();
		overlay.onClusterItemInfoWindowClick(pump);
		app.quiet();
		assertTrue(app.screen(), app.screen().contains(pump.getTitle()));
	}

	@Test
	public void withoutASavedCameraTheMapFitsThePlacemarksOrZoomsToTheOnlyOne() throws Exception {
		FormData form = new FormData();
		form.setLayout("map");
		form.addItem(FormField.createField((short) 1, "North", "", null, "geo:48.3,11.9"));
		form.addItem(FormField.createField((short) 1, "South", "", null, "geo:48.1,11.5"));
		show(form);
		KmlMapOverlay overlay = (KmlMapOverlay) field(panel(), "gridWidget");
		mapReady(overlay);
		assertTrue(calls.toString(), calls.contains("setMapType " + GoogleMap.MAP_TYPE_NORMAL));
		assertTrue(calls.toString(), calls.contains("newLatLngBoundsWithSize"));

		// the map is ready now: the next page is drawn at once; a placemark without a position is left out
		calls.clear();
		args.clear();
		form = new FormData();
		form.setLayout("map");
		form.addItem(FormField.createField((short) 1, "Depot", "", null, "geo:48.2,11.7"));
		form.addItem(FormField.createField((short) 1, "Nowhere", "", null, "geo:north"));
		show(form);
		assertTrue(calls.toString(), calls.contains("newLatLngZoom"));
		assertTrue(args.toString(), args.contains(16f));
		assertEquals(1, ((ClusterManager<?>) field(overlay, "clusterManager")).getAlgorithm().getItems().size());
	}

	/** No Play services here: the MapView gives no map, so one that records the calls stands in */
	private void mapReady(KmlMapOverlay overlay) throws Exception {
		CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class));
		BitmapDescriptorFactory.zza(fake(com.google.android.gms.internal.maps.zzi.class));
		overlay.onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class)));
		app.quiet();
	}

	/** A 400 x 200 white PNG on the server as file plan1 */
	private void putPlan() throws Exception {
		Bitmap plan = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		plan.eraseColor(Color.WHITE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		plan.compress(Bitmap.CompressFormat.PNG, 100, png);
		app.server.putRow("c1", "system.files", new JSONObject("{id: 'plan1', name: 'plan.png', mime: 'image/png'}"));
		app.server.putFile("c1", "plan1", png.toByteArray());
	}

	/** Waits for the image to load, then taps its middle */
	private void tapMiddle(AnnotatableImageView view) throws Exception {
		for (int i = 0; i < 100 && !view.isReady(); i++) {
			app.act("wait 50");
			frame(view);
		}
		assertTrue("image loaded", view.isReady());
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		app.act("wait 500");
	}

	@Test
	public void imagePageTapRunsItsCommandWithThePercentPosition() throws Exception {
		putPlan();
		app.act("js WebView.showImage('plan1', \"App.alert('Tapped ' + this.value)\")");
		tapMiddle((AnnotatableImageView) panel().getWidget());
		assertTrue(app.screen(), app.screen().contains("Tapped 50,50"));
	}

	@Test
	public void floorPlanTapRunsTheCallbackWithThePercentPosition() throws Exception {
		putPlan();
		FormData form = new FormData();
		form.setLayout("floorplan");
		form.setGroupOrMandatory("plan1");
		form.callback = "App.alert('Placed at ' + this.value)";
		form.addItem(FormField.createField((short) 1, "Valve", "", null, "geo:25,50;color:red"));
		show(form);

		tapMiddle((AnnotatableImageView) panel().getWidget());
		assertTrue(app.screen(), app.screen().contains("Placed at 50,50"));
	}

	/** Draws the view as the screen does each frame (Robolectric lays out but doesn't draw) */
	private static void frame(View view) {
		if (view.getWidth() > 0 && view.getHeight() > 0)
			view.draw(new android.graphics.Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A map service interface that records each call and answers with plain values */
	@SuppressWarnings("unchecked")
	private <T> T fake(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				switch (m.getName()) {
					case "equals": return proxy == a[0];
					case "hashCode": return System.identityHashCode(proxy);
					default: return type.getSimpleName();
				}
			}
			synchronized (calls) {
				calls.add(m.getName() + (a != null && a.length == 1 && a[0] instanceof Integer ? " " + a[0] : ""));
				if (a != null) for (Object o : a) args.add(o);
			}
			Class<?> r = m.getReturnType();
			if (r == IObjectWrapper.class) return ObjectWrapper.wrap(new Point(100, 100));
			if (r.isInterface()) return fake(r);
			if (r == boolean.class) return a != null && a.length == 1 && a[0] == proxy;
			if (r == float.class) return m.getName().equals("getMaxZoomLevel") ? 21f : 0f;
			if (r == int.class) return System.identityHashCode(proxy);
			if (r == CameraPosition.class) return new CameraPosition(new LatLng(48.1, 11.5), 12f, 0f, 0f);
			if (r == LatLng.class) return new LatLng(48.1, 11.5);
			if (r == VisibleRegion.class) {
				LatLng sw = new LatLng(47, 11), ne = new LatLng(49, 12);
				return new VisibleRegion(sw, new LatLng(47, 12), new LatLng(49, 11), ne, new LatLngBounds(sw, ne));
			}
			if (r == String.class) return "m" + System.identityHashCode(proxy);
			return null;
		});
	}
}
