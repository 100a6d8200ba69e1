package app.map.kml;

import B1.e_2;
import B1.f_2;

import D1.k_2;
import D1.m_2;

import androidx.core.graphics.ColorUtils;

import app.account.AppController;
import app.account.GeoUtils;
import app.form.FormData;
import app.form.FormField;
import ui.widget.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Draws a FormData document on the map: point placemarks go through the cluster manager, and
 * "path" and "polygon" entries and "polygeo" extras become shapes.
 */
public class KmlMapOverlay implements f_2, N2.c_2.g_2 {

    private Context context;
    private B1.d_2 mapView;
    private B1.c_2 map;
    private N2.c_2 clusterManager;
    private ZoomAwareRenderer zoomRenderer;

    FormData doc;

    /**
     * The map is not available yet; it arrives through b(), which setDocument requests.
     */
    public KmlMapOverlay(Context context, B1.d_2 mapView) {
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
        k_2 opts = new k_2();

        String[] parts = s.split("\\|");
        for (int i=0;i<parts.length;i++) {
            LatLng p = GeoUtils.parseLatLng(parts[i]);
            if (p == null)
                continue;

            opts.a(p);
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

        opts.b(colorFill);
        opts.A(colorFill);

        map.b(opts);
    }

    /**
     * Same point parsing and blue fallback as addPolygon. The line width is 5 dp converted to
     * pixels.
     */
    private void addPolyline(String s, String color) {
        if (s != null) {
            m_2 opts = new m_2();

            String[] parts = s.split("\\|");
            // split returns an empty array only when s is made entirely of separators, e.g. "||";
            // then nothing is drawn.
            if (parts.length != 0) {
                for (int i = 0; i < parts.length; i++) {
                    LatLng p = GeoUtils.parseLatLng(parts[i]);
                    if (p == null)
                        continue;
                    opts.a(p);
                }

                opts.B(UiUtils.dpToPx(5));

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
                opts.b(iColor);

                map.c(opts);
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

        // Any value other than "satellite", including null, selects m(1).
        if ("satellite".equals(doc.variant))
            map.m(2);
        else
            map.m(1);

        boolean addedItem = false;
        LatLngBounds.a_2 boundsBuilder = null;

        FormData d = doc;
        d.getVisibleCount();

        // Bounds are collected only when no camera position was saved; in that case map.d() is
        // also called first.
        if (d.payload == null) {
            map.d();

            boundsBuilder = new LatLngBounds.a_2();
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

                clusterManager.d(item);
                if (boundsBuilder != null) {
                    boundsBuilder.b(item.position);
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

        B1.a_2 update = null;

        // A saved position wins; otherwise the collected bounds are used; if no point was added
        // the camera is not moved.
        if (d.payload != null)
            update = B1.b_2.a((CameraPosition) d.payload);
        else if (boundsBuilder != null && addedItem) {

            LatLngBounds bounds = boundsBuilder.a();

            // Equal e and d occur when every point added is the same, e.g. a single placemark;
            // that point is used with 16 instead of fitting the bounds.
            if (bounds.e.equals(bounds.d))
                update = B1.b_2.c(bounds.e, 16.0F);
            else {
                // The padding is 80 dp in pixels, and the view's current width and height are read
                // at this moment.
                int px = UiUtils.dpToPx(80);
                update = B1.b_2.b(bounds, mapView.getWidth(), mapView.getHeight(), px);
            }
        }

        if (update != null)
            map.i(update);

        // f() runs once, after every item has been added.
        clusterManager.f();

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
     * b() after mapView.a(this) delivers the map. A non-zero e_2.a(context) stops here, leaving
     * doc stored but undrawn.
     */
    public void setDocument(final FormData d) {
        doc = d;
        if (map != null)
            drawDocument();
        else {
            if (e_2.a(context) != 0) {
                return;
            }

            mapView.a(this);

        }
    }

    @Override
    public void b(B1.c_2 googleMap) {
        // A null map is ignored and leaves everything unset.
        if (googleMap == null)
            return;
        map = googleMap;
        // n(true) can throw SecurityException; it is ignored so the rest of the setup still runs.
        try {
            map.n(true);
        } catch (SecurityException ex) {
            // ignore
        }

        map.h().b(true);
        map.h().c(true);
        map.h().d(false);
        map.h().e(true);
        map.j(true);
        map.k(true);
        map.h().a(true);

        // The renderer takes clusterManager in its constructor and is then set on it, so this
        // order is fixed.
        clusterManager = new N2.c_2(context, map);
        zoomRenderer = new ZoomAwareRenderer(context, map, clusterManager);
        clusterManager.m(zoomRenderer);

        // map.p receives the renderer, whose d() keeps currentZoom current; the cluster manager
        // goes to o, s and q.
        map.p(zoomRenderer);
        map.o(clusterManager);

        map.s(clusterManager);
        map.q(clusterManager);

        // Item callbacks from the cluster manager come back to a(N2.b_2) below.
        clusterManager.l(this);

        // Any exception while drawing is swallowed, leaving whatever was drawn so far.
        try {
            drawDocument();
        } catch (Exception ex) {
            // ignore
        }
    }

    @Override
    public void a(N2.b_2 item) {
        // The cast holds because drawDocument adds only PlacemarkItem instances to the cluster
        // manager.
        openPlacemark((PlacemarkItem) item);
    }

    public void openPlacemark(PlacemarkItem item) {
        AppController.getInstance().executeCommand(item.placemark);
    }

    /**
     * Does nothing before the map is ready; e() and map.d() run only when j().k() holds something.
     */
    public void clearClusters() {
        if (clusterManager == null)
            return;
        if (clusterManager.j().k().size() > 0) {
            clusterManager.e();
            map.d();
        }
    }


}
