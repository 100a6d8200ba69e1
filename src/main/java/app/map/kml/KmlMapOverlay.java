package app.map.kml;

import androidx.core.graphics.ColorUtils;

import app.account.AppController;
import app.account.GeoUtils;
import app.form.FormData;
import app.form.FormField;
import ui.widget.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/**
 * Draws a FormData document on the map: point placemarks go through the cluster manager, and
 * "path" and "polygon" entries and "polygeo" extras become shapes.
 */
public class KmlMapOverlay implements OnMapReadyCallback, ClusterManager.OnClusterItemInfoWindowClickListener {

    private Context context;
    private MapView mapView;
    private GoogleMap map;
    private ClusterManager clusterManager;
    private ZoomAwareRenderer zoomRenderer;

    FormData doc;

    /**
     * The map is not available yet; it arrives through onMapReady(), which setDocument requests.
     */
    public KmlMapOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    /**
     * s is a "|"-separated list of points, and entries GeoUtils cannot parse are skipped instead
     * of failing the shape. A missing or empty color, or one Color.parseColor rejects, falls back
     * to blue.
     */
    private void addPolygon(String s, String color) {
        if (s == null)
            return;
        PolygonOptions opts = new PolygonOptions();

        String[] parts = s.split("\\|");
        for (int i=0;i<parts.length;i++) {
            LatLng p = GeoUtils.parseLatLng(parts[i]);
            if (p == null)
                continue;

            opts.add(p);
        }

        int iColor;
        if (color != null && color.length() > 0) {
            try {
                iColor = Color.parseColor(color);
            } catch (Exception ex) {
                iColor = Color.BLUE;
            }
        } else {
            iColor = Color.BLUE;
        }
        int colorFill = ColorUtils.setAlphaComponent(iColor, 50);

        opts.fillColor(colorFill);
        opts.strokeColor(colorFill);

        map.addPolygon(opts);
    }

    /**
     * Same point parsing and blue fallback as addPolygon. The line width is 5 dp converted to
     * pixels.
     */
    private void addPolyline(String s, String color) {
        if (s != null) {
            PolylineOptions opts = new PolylineOptions();

            String[] parts = s.split("\\|");
            // split returns an empty array only when s is made entirely of separators, e.g. "||";
            // then nothing is drawn.
            if (parts.length != 0) {
                for (int i = 0; i < parts.length; i++) {
                    LatLng p = GeoUtils.parseLatLng(parts[i]);
                    if (p == null)
                        continue;
                    opts.add(p);
                }

                opts.width(UiUtils.dpToPx(5));

                int iColor;
                if (color != null && color.length() > 0) {
                    try {
                        iColor = Color.parseColor(color);
                    } catch (Exception ex) {
                        iColor = Color.BLUE;
                    }
                } else {
                    iColor = Color.BLUE;
                }
                opts.color(iColor);

                map.addPolyline(opts);
            }
        }
    }

    /**
     * Consumes doc: draws it once, then releases it and sets it to null, so a second call without
     * setDocument does nothing.
     */
    private void drawDocument() {
        if (doc == null)
            return;

        clearClusters();

        // Any value other than "satellite", including null, selects MAP_TYPE_NORMAL.
        if ("satellite".equals(doc.variant))
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        boolean addedItem = false;
        LatLngBounds.Builder boundsBuilder = null;

        FormData d = doc;

        // Bounds are collected only when no camera position was saved; in that case map.clear() is
        // also called first.
        if (d.payload == null) {
            map.clear();

            boundsBuilder = new LatLngBounds.Builder();
        }

        for (int i = 0 ; i < d.getVisibleCount() ; i++) {
            FormField placemark = d.getVisibleItem(i);

            String image = placemark.getImage();
            // Only entries that are neither "path" nor "polygon" count as points; those two kinds
            // never enter the clusters or the bounds.
            if ("path".equals(image)) {
                addPolyline(placemark.getGeo(), placemark.getExtra("color"));

            } else if ("polygon".equals(image)) {
                addPolygon(placemark.getGeo(), placemark.getExtra("color"));

            } else {

                PlacemarkItem item = PlacemarkItem.fromPlacemark(placemark);
                // Placemarks without a parseable geo value are skipped entirely, including their
                // polygeo shape.
                if (item == null) {
                    continue;
                }

                clusterManager.addItem(item);
                if (boundsBuilder != null) {
                    boundsBuilder.include(item.position);
                    addedItem = true;
                }

                String polygeo = placemark.getExtra("polygeo");
                if (polygeo != null && polygeo.length() > 0) {
                    String color = placemark.getExtra("color");
                    // A "polygeo" value starting with "l:" is a polyline whose points follow the
                    // prefix; anything else is drawn as a polygon.
                    if (polygeo.startsWith("l:")) {
                        addPolyline(polygeo.substring(2), color);
                    } else {
                        addPolygon(polygeo, color);
                    }
                }

            }

        }

        CameraUpdate update = null;

        // A saved position wins; otherwise the collected bounds are used; if no point was added
        // the camera is not moved.
        if (d.payload != null)
            update = CameraUpdateFactory.newCameraPosition((CameraPosition) d.payload);
        else if (boundsBuilder != null && addedItem) {

            LatLngBounds bounds = boundsBuilder.build();

            // Equal northeast and southwest occur when every point added is the same, e.g. a single
            // placemark; that point is used with 16 instead of fitting the bounds.
            if (bounds.northeast.equals(bounds.southwest))
                update = CameraUpdateFactory.newLatLngZoom(bounds.northeast, 16.0F);
            else {
                // The padding is 80 dp in pixels, and the view's current width and height are read
                // at this moment.
                int px = UiUtils.dpToPx(80);
                update = CameraUpdateFactory.newLatLngBounds(bounds, mapView.getWidth(), mapView.getHeight(), px);
            }
        }

        if (update != null)
            map.moveCamera(update);

        // cluster() runs once, after every item has been added.
        clusterManager.cluster();

        // doc is released and dropped even when no camera update was made, so redrawing needs a
        // new setDocument call.
        doc.clear();
        doc = null;
    }

    public View getView() {
        return mapView;
    }

    /**
     * With a map ready the document is drawn at once. Otherwise it is kept in doc and drawn from
     * onMapReady() after mapView.getMapAsync(this) delivers the map. A non-zero
     * MapsInitializer.initialize(context) stops here, leaving doc stored but undrawn.
     */
    public void setDocument(final FormData d) {
        doc = d;
        if (map != null)
            drawDocument();
        else {
            if (MapsInitializer.initialize(context) != 0) {
                return;
            }

            mapView.getMapAsync(this);

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map is ignored and leaves everything unset.
        if (googleMap == null)
            return;
        map = googleMap;
        // setMyLocationEnabled(true) can throw SecurityException; it is ignored so the rest of the
        // setup still runs.
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException ex) {
            // ignore
        }

        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setBuildingsEnabled(true);
        map.setIndoorEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);

        // The renderer takes clusterManager in its constructor and is then set on it, so this
        // order is fixed.
        clusterManager = new ClusterManager(context, map);
        zoomRenderer = new ZoomAwareRenderer(context, map, clusterManager);
        clusterManager.setRenderer(zoomRenderer);

        // The camera move listener is the renderer, whose onCameraMove() keeps currentZoom current;
        // the cluster manager takes the camera idle, marker click and info window click events.
        map.setOnCameraMoveListener(zoomRenderer);
        map.setOnCameraIdleListener(clusterManager);

        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);

        // Item callbacks from the cluster manager come back to onClusterItemInfoWindowClick below.
        clusterManager.setOnClusterItemInfoWindowClickListener(this);

        // Any exception while drawing is swallowed, leaving whatever was drawn so far.
        try {
            drawDocument();
        } catch (Exception ex) {
            // ignore
        }
    }

    @Override
    public void onClusterItemInfoWindowClick(ClusterItem item) {
        // The cast holds because drawDocument adds only PlacemarkItem instances to the cluster
        // manager.
        openPlacemark((PlacemarkItem) item);
    }

    public void openPlacemark(PlacemarkItem item) {
        AppController.getInstance().executeCommand(item.placemark);
    }

    /**
     * Does nothing before the map is ready; clearItems() and map.clear() run only when the marker
     * collection holds something.
     */
    public void clearClusters() {
        if (clusterManager == null)
            return;
        if (clusterManager.getMarkerCollection().getMarkers().size() > 0) {
            clusterManager.clearItems();
            map.clear();
        }
    }


}
