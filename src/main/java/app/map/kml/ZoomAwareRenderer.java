package app.map.kml;

import app.account.AppController;

import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Renderer that turns clustering off near maxZoom and stores each camera position it sees in the
 * current page state.
 */
public class ZoomAwareRenderer extends P2.b_2 implements B1.c_2.c_3 {

    float currentZoom;
    float maxZoom;
    B1.c_2 map;

    public ZoomAwareRenderer(Context context, B1.c_2 map, N2.c_2 manager) {
        super(context, map, manager);
        this.map = map;
        maxZoom = map.f();
    }

    @Override
    protected void P(N2.b_2 item, D1.h_2 markerOptions) {
        // The cast assumes every item given to this renderer is a PlacemarkItem; any other type
        // throws ClassCastException.
        applyPlacemark((PlacemarkItem) item, markerOptions);
    }

    @Override
    protected boolean W(N2.a_2 cluster) {
        // The base decision is still computed, but the zoom check below overrides it with false.
        boolean shouldRenderAsCluster = super.W(cluster);
        // no clustering within 3 zoom levels of the maximum zoom
        if (currentZoom >= (maxZoom - 3))
            return false;
        return shouldRenderAsCluster;
    }

    /**
     * The title is always set; the icon is set only when getIcon returns non-null, otherwise
     * markerOptions keep whatever icon they had.
     */
    protected void applyPlacemark(PlacemarkItem item, D1.h_2 markerOptions) {
        markerOptions.H(item.getTitle());
        D1.b_2 icon = item.getIcon();
        if (icon != null)
            markerOptions.x(icon);
    }

    @Override
    public void d() {
        // Keeps currentZoom current for W and records the position in the current page state.
        CameraPosition cp = map.e();
        currentZoom = cp.e;

        AppController.getInstance().getCurrentPageState().payload = cp;
    }
}
