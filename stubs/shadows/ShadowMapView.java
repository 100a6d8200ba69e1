// Stands in for the Google Maps renderer behind play-services-maps' MapView, which needs Play
// services on the device (without them the MapView only says so and never gives a map). A
// Robolectric shadow of MapView whose getMapAsync hands the callback a real GoogleMap on a plain
// map delegate (IGoogleMapDelegate), and of MapsInitializer, which installs the camera update and
// marker icon factories that the real one gets from Play services. The map keeps the markers,
// polylines, polygons, map type and camera the app sets and draws them plainly in Web Mercator
// (256 dp a tile at zoom 0, zoom up to 21): the map type's ground, the shapes, each marker as its
// icon (by default a dot of the marker's hue) over its title, and a line telling the map type and
// camera. A tap on a marker calls the marker click listener; unless that takes it, the camera
// centres on the marker and its info window opens (its title on white), and a tap on an open info
// window calls the info window click listener. Each camera change calls the camera move and idle
// listeners. The delegates are proxies answering only the members that the app and
// android-maps-utils call (the delegates' obfuscated names are told in comments).
// Registered for every test in src/test/resources/robolectric.properties.
package shadows;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaa;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzad;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzt;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;

@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

	private static final float MAX_ZOOM = 21;
	private static final String[] TYPES = {"none", "normal", "satellite", "terrain", "hybrid"};

	@RealObject private MapView view;
	private Surface surface;

	/** Puts the map's view in the MapView (there are no Play services to ask for it) */
	@Implementation
	protected void onCreate(Bundle state) {
		surface = new Surface(view.getContext());
		view.addView(surface);
	}

	@Implementation
	protected void getMapAsync(OnMapReadyCallback callback) {
		surface.post(() -> callback.onMapReady(surface.map));
	}

	@Implements(MapsInitializer.class)
	public static class Initializer {
		@Implementation
		protected static int initialize(Context context) {
			CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, Initializer::cameraUpdate));
			BitmapDescriptorFactory.zza(proxy(zzi.class, Initializer::icon));
			return ConnectionResult.SUCCESS;
		}

		/** A camera update is the camera it moves to */
		private static Object cameraUpdate(String name, Object[] a) {
			switch (name) {
				case "newCameraPosition": return ObjectWrapper.wrap(a[0]);
				case "newLatLngZoom": return ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], (float) a[1], 0, 0));
				case "newLatLngBoundsWithSize": return ObjectWrapper.wrap(fit((LatLngBounds) a[0], (int) a[1], (int) a[2], (int) a[3]));
				default: throw new UnsupportedOperationException(name);
			}
		}

		/** An icon is the drawable it shows */
		private static Object icon(String name, Object[] a) {
			Resources res = RuntimeEnvironment.getApplication().getResources();
			switch (name) {
				case "zze": return ObjectWrapper.wrap(dot((float) a[0])); // defaultMarker(hue)
				case "zzg": return ObjectWrapper.wrap(new BitmapDrawable(res, (Bitmap) a[0])); // fromBitmap
				case "zzj": return ObjectWrapper.wrap(res.getDrawable((int) a[0], null)); // fromResource
				default: throw new UnsupportedOperationException(name);
			}
		}
	}

	/** A delegate of the given interface whose calls go to calls, by method name */
	private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> calls.apply(m.getName(), a)));
	}

	/** The calls of a shape's delegate: none (the app keeps no shape it adds) */
	private static Object none(String name, Object[] a) {
		throw new UnsupportedOperationException(name);
	}

	/** A marker of the hue, as the default marker is */
	private static Drawable dot(float hue) {
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(Color.HSVToColor(new float[] {hue, 1, 1}));
		dot.setIntrinsicWidth((int) (tile() / 16));
		dot.setIntrinsicHeight((int) (tile() / 16));
		return dot;
	}

	/** The world's width in pixels at zoom 0 */
	private static double tile() {
		return 256 * Resources.getSystem().getDisplayMetrics().density;
	}

	/** Web Mercator: the world from 0 to 1, y southwards */
	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static LatLng at(double x, double y) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	/** The camera that shows the bounds in width x height pixels, less the padding on each side */
	private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
		double x1 = x(bounds.southwest.longitude), x2 = x(bounds.northeast.longitude);
		double y1 = y(bounds.northeast.latitude), y2 = y(bounds.southwest.latitude);
		double scale = Math.min((width - 2 * padding) / (x2 - x1), (height - 2 * padding) / (y2 - y1)) / tile();
		return new CameraPosition(at((x1 + x2) / 2, (y1 + y2) / 2), (float) Math.min(Math.log(scale) / Math.log(2), MAX_ZOOM), 0, 0);
	}

	/** The map's view, and the state of the map it gives */
	private static class Surface extends FrameLayout {
		final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::call));
		final List<Mark> marks = new ArrayList<>();
		final List<PolylineOptions> lines = new ArrayList<>();
		final List<PolygonOptions> areas = new ArrayList<>();
		final TextView status;
		int type = GoogleMap.MAP_TYPE_NORMAL;
		CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
		/** the marker whose info window is open */
		Mark shown;
		zzt moveListener;
		zzp idleListener;
		zzat markerListener;
		zzad infoListener;

		Surface(Context context) {
			super(context);
			setWillNotDraw(false);
			status = new TextView(context);
			status.setBackgroundColor(Color.WHITE);
			addView(status, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}

		private Object call(String name, Object[] a) {
			Object added = null;
			switch (name) {
				// Always 21 here; the real map's maximum depends on the place and the map type.
				case "getMaxZoomLevel": return MAX_ZOOM;
				case "getCameraPosition": return camera;
				case "getProjection": return proxy(IProjectionDelegate.class, (n, b) -> region()); // getVisibleRegion
				case "getUiSettings": return proxy(IUiSettingsDelegate.class, (n, b) -> null); // its controls aren't drawn
				case "setIndoorEnabled": return false; // no indoor maps
				// no location, buildings, info window contents but the title, nor dragging
				case "setMyLocationEnabled": case "setBuildingsEnabled": case "setInfoWindowAdapter":
				case "setOnInfoWindowLongClickListener": case "setOnMarkerDragListener": break;
				case "setMapType": type = (int) a[0]; break;
				case "moveCamera": moveTo((CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) a[0])); break;
				case "clear":
					while (!marks.isEmpty()) marks.get(0).remove();
					lines.clear();
					areas.clear();
					break;
				case "addMarker": added = new Mark((MarkerOptions) a[0]).delegate; break;
				case "addPolyline":
					lines.add((PolylineOptions) a[0]);
					// Any call on the returned polyline or polygon, such as remove or setPoints,
					// throws here, whereas the real map lets the app change or remove it.
					added = proxy(com.google.android.gms.internal.maps.zzad.class, ShadowMapView::none);
					break;
				case "addPolygon":
					areas.add((PolygonOptions) a[0]);
					added = proxy(zzaa.class, ShadowMapView::none);
					break;
				case "setOnCameraMoveListener": moveListener = (zzt) a[0]; break;
				case "setOnCameraIdleListener": idleListener = (zzp) a[0]; break;
				case "setOnMarkerClickListener": markerListener = (zzat) a[0]; break;
				case "setOnInfoWindowClickListener": infoListener = (zzad) a[0]; break;
				// Listeners not named above, such as for map clicks or the start of a camera move,
				// throw here, while the real map accepts them.
				default: throw new UnsupportedOperationException(name);
			}
			refresh();
			return added;
		}

		/** Moves the camera, then tells the listeners as a frame is drawn */
		void moveTo(CameraPosition to) {
			camera = to;
			post(() -> {
				try {
					if (moveListener != null) moveListener.zzb();
					if (idleListener != null) idleListener.zzb();
				} catch (RemoteException e) {
					throw new RuntimeRemoteException(e);
				}
			});
		}

		/** Shows the state: the markers, the map type and camera; places and draws them anew */
		void refresh() {
			for (Mark m : marks) m.show();
			status.setText(String.format(Locale.US, "%s %.5f,%.5f zoom %.1f", TYPES[type], camera.target.latitude,
					camera.target.longitude, camera.zoom));
			requestLayout();
			invalidate();
		}

		PointF toScreen(LatLng p) {
			// Tilt and bearing are ignored: north is always up and the map flat, unlike the real
			// projection, which turns and tilts with them.
			double scale = tile() * Math.pow(2, camera.zoom);
			return new PointF((float) ((x(p.longitude) - x(camera.target.longitude)) * scale + getWidth() / 2.0),
					(float) ((y(p.latitude) - y(camera.target.latitude)) * scale + getHeight() / 2.0));
		}

		LatLng fromScreen(float px, float py) {
			double scale = tile() * Math.pow(2, camera.zoom);
			return at(x(camera.target.longitude) + (px - getWidth() / 2.0) / scale, y(camera.target.latitude) + (py - getHeight() / 2.0) / scale);
		}

		VisibleRegion region() {
			LatLng nearLeft = fromScreen(0, getHeight()), farRight = fromScreen(getWidth(), 0);
			return new VisibleRegion(nearLeft, fromScreen(getWidth(), getHeight()), fromScreen(0, 0), farRight,
					new LatLngBounds(nearLeft, farRight));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			for (Mark m : marks) {
				PointF p = toScreen(m.position);
				m.view.setTranslationX(p.x - m.view.getWidth() / 2f);
				// The icon's centre sits on the position and the options' anchor is not read; the
				// real marker by default puts the middle of the icon's bottom edge there.
				m.view.setTranslationY(p.y - m.icon.getIntrinsicHeight() / 2f);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Only satellite has its own colour; normal, terrain, hybrid and none share one plain
			// ground with none of the tiles the real map draws for all but none.
			canvas.drawColor(type == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(0x6b, 0x7d, 0x55) : Color.rgb(0xf2, 0xef, 0xe9));
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			for (PolygonOptions o : areas) {
				// Holes are not cut out, and visibility, z-index and geodesic settings are not
				// read, unlike the real map.
				Path path = path(o.getPoints());
				path.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(o.getFillColor());
				canvas.drawPath(path, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(o.getStrokeColor());
				paint.setStrokeWidth(o.getStrokeWidth());
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			for (PolylineOptions o : lines) {
				paint.setColor(o.getColor());
				paint.setStrokeWidth(o.getWidth());
				// Lines are drawn straight on screen even when geodesic, and their pattern, caps
				// and joints are not read.
				canvas.drawPath(path(o.getPoints()), paint);
			}
		}

		private Path path(List<LatLng> points) {
			Path path = new Path();
			for (int i = 0; i < points.size(); i++) {
				PointF p = toScreen(points.get(i));
				if (i == 0) path.moveTo(p.x, p.y);
				else path.lineTo(p.x, p.y);
			}
			return path;
		}

		/** A marker: its state, its view and its delegate */
		private class Mark {
			final zzx delegate = proxy(zzx.class, this::call);
			final TextView view = new TextView(getContext());
			LatLng position;
			String title, snippet;
			Drawable icon;

			Mark(MarkerOptions o) {
				position = o.getPosition();
				title = o.getTitle();
				snippet = o.getSnippet();
				icon = o.getIcon() != null ? (Drawable) ObjectWrapper.unwrap(o.getIcon().zza()) : dot(0);
				view.setGravity(Gravity.CENTER);
				view.setOnClickListener(v -> {
					try {
						tapped();
					} catch (RemoteException e) {
						throw new RuntimeRemoteException(e);
					}
				});
				addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				marks.add(this);
			}

			private Object call(String name, Object[] a) {
				switch (name) {
					case "zzi": return position; // getPosition
					case "zzk": return snippet; // getSnippet
					case "zzl": return title; // getTitle
					case "zzg": return hashCode(); // hashCode
					case "zzC": return a[0] == delegate; // equals
					case "zzF": return shown == this; // isInfoWindowShown
					case "zzu": position = (LatLng) a[0]; break; // setPosition
					case "zzw": snippet = (String) a[0]; break; // setSnippet
					case "zzy": title = (String) a[0]; break; // setTitle
					case "zzs": icon = (Drawable) ObjectWrapper.unwrap((IObjectWrapper) a[0]); break; // setIcon
					case "zzB": shown = this; break; // showInfoWindow
					case "zzn": remove(); break; // remove
					// Any other marker call, such as setVisible, setAlpha or setAnchor, throws
					// here, while the real marker accepts it.
					default: throw new UnsupportedOperationException(name);
				}
				refresh();
				return null;
			}

			/** A tap on the marker, or on its open info window */
			void tapped() throws RemoteException {
				if (shown == this) {
					if (infoListener != null) infoListener.zzb(delegate);
				} else if (markerListener == null || !markerListener.zzb(delegate)) {
					if (title != null) shown = this;
					moveTo(new CameraPosition(position, camera.zoom, camera.tilt, camera.bearing));
					refresh();
				}
			}

			void show() {
				// The info window shows the title only; the real default info window also shows
				// the snippet under it.
				view.setText(title);
				view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				view.setBackgroundColor(shown == this ? Color.WHITE : Color.TRANSPARENT);
			}

			void remove() {
				marks.remove(this);
				removeView(view);
				if (shown == this) shown = null;
			}
		}
	}
}
