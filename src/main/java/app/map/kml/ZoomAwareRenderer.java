/*
 * Renders cluster items as placemark markers and turns clustering off when the camera nears the
 * map's maximum zoom. onCameraMove, registered as the map's camera move listener, stores the zoom
 * that shouldRenderAsCluster reads. Until the first camera move, currentZoom is 0.
 */
package app.map.kml;

import app.account.AppController;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class ZoomAwareRenderer extends DefaultClusterRenderer implements GoogleMap.OnCameraMoveListener {

    float currentZoom;
    float maxZoom;
    GoogleMap map;

    public ZoomAwareRenderer(Context context, GoogleMap map, ClusterManager manager) {
        super(context, map, manager);
        this.map = map;
        // Read once at construction, so a later change to the map's maximum zoom is not seen here.
        maxZoom = map.getMaxZoomLevel();
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
        applyPlacemark((PlacemarkItem) item, markerOptions);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // The base decision is still computed but is overridden near the maximum; for example,
        // with maxZoom 21, any zoom of 18 or more shows each item as its own marker.
        boolean shouldRenderAsCluster = super.shouldRenderAsCluster(cluster);
        // no clustering within 3 zoom levels of the maximum zoom
        if (currentZoom >= (maxZoom - 3))
            return false;
        return shouldRenderAsCluster;
    }

    protected void applyPlacemark(PlacemarkItem item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle());
        BitmapDescriptor icon = item.getIcon();
        if (icon != null)
            markerOptions.icon(icon);
    }

    @Override
    public void onCameraMove() {
        // Keeps currentZoom current for shouldRenderAsCluster and records the position in the
        // current page state.
        CameraPosition cp = map.getCameraPosition();
        currentZoom = cp.zoom;

        AppController.getInstance().getCurrentPageState().payload = cp;
    }
}
