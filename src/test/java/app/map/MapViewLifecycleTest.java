package app.map;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The MapView that BaseActivity builds and hands to MainPanel/KmlMapOverlay goes through the
// activity's lifecycle without Play services on the device (the map comes from the renderer's
// stand-in, stubs/shadows/ShadowMapView); their checks still need the manifest's version meta-data.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapViewLifecycleTest {

	@Test
	public void mapViewFollowsTheActivityLifecycleWithoutPlayServices() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapsInitializer.initialize(activity.getApplicationContext(), MapsInitializer.Renderer.LATEST, renderer -> {});

		MapView mapView = new MapView(activity);
		mapView.onCreate(new Bundle());
		mapView.onResume();
		mapView.onPause();
		mapView.onLowMemory();
		mapView.onDestroy();
	}
}
