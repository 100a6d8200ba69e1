/*
 * Wraps a form field as a map cluster item. fromPlacemark parses the field's geo text into a
 * LatLng, and the renderer later calls getIcon, getTitle and getPosition to build the marker. An
 * item is created only when the geo holds exactly two comma-separated numbers.
 */
package app.map.kml;

import app.form.FormField;
import app.resources.ResourceHelper;

import android.graphics.Color;

import com.rennevan.R;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class PlacemarkItem implements ClusterItem {

    public FormField placemark;
    public LatLng position;

    /**
     * "img-color" takes precedence over "color", and "gray" maps to a fixed drawable. Other values
     * go through ResourceHelper.parseColorName with white as the default. With neither extra set,
     * null is returned.
     */
    public BitmapDescriptor getIcon() {
        String color = placemark.getExtra("img-color");
        if (color == null)
            color = placemark.getExtra("color");

        int iColor = -1;
        if (color != null) {
            if ("gray".equals(color))
                return BitmapDescriptorFactory.fromResource(R.drawable.map_marker);

            iColor = ResourceHelper.parseColorName(color, Color.WHITE);
        }

        if (iColor == -1)
            return null;

        // Only the hue of the chosen color is kept, because defaultMarker tints the standard pin
        // by hue alone; for example, pure red gives hue 0.
        float[] hsv = new float[3];
        Color.colorToHSV(iColor, hsv);
        float hue = hsv[0];

        return BitmapDescriptorFactory.defaultMarker(hue);
    }

    public static PlacemarkItem fromPlacemark(FormField placemark) {
        String geo = placemark.getGeo();
        if (geo == null)
            return null;

        // A geo such as "51.5,-0.1" splits into two parts. A third value, or a pipe-separated path
        // like "1,2|3,4", gives a different count and no item.
        String[] parts = geo.split(",");
        if (parts.length != 2)
            return null;

        // Double.parseDouble throws on text that is not a number, and the catch turns that into a
        // null item, which drawDocument skips.
        try {
            PlacemarkItem item = new PlacemarkItem();
            item.placemark = placemark;

            double latitude = Double.parseDouble(parts[0]);
            double longitude = Double.parseDouble(parts[1]);

            item.position = new LatLng(latitude, longitude);
            return item;

        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getSnippet() {
        return "";
    }

    @Override
    public String getTitle() {
        return placemark.label;
    }

}
