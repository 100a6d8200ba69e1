/*
 * Static helpers for location text in "lat,lng" form: they parse it into Location or LatLng
 * objects, measure distances in whole metres (-1 when either side is missing or unparsable),
 * format coordinates to six decimals and build a speed string. distanceFromLast measures against
 * the shared LocationReporter.lastLocation.
 */
package app.account;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public abstract class GeoUtils
{
    public static String formatSpeed(Location location1, Location location2)
    {
        float speed = 0;

        // A speed reported by the fix wins; otherwise it is estimated as distance to location2
        // over the seconds from location2's time to now, e.g. 50 m in 10 s gives 5.0. A gap of
        // zero, or of 600 s or more, leaves 0.
        if (location1.hasSpeed())
        {
            speed = location1.getSpeed();
        }
        else
        {
            Date now = new Date();
            long dateNow = now.getTime();
            if (location2 != null)
            {
                float distance = location1.distanceTo(location2);
                // Integer division truncates to whole seconds, so a gap under one second gives 0
                // and no estimate.
                long difference = (dateNow - location2.getTime()) / 1000; // seconds
                if (difference > 0 && difference < 600)
                    speed = distance / difference;
            }
        }

        return String.valueOf(round(speed, 1));
    }

    public static String formatLatLng(double latitude, double longitude)
    {
        return round(latitude, 6) + "," + round(longitude, 6);
    }

    public static int distanceFromLast(String latLng)
    {
        if (LocationReporter.lastLocation == null)
            return -1;

        Location location2 = parseLocation(latLng);

        // The float metres are truncated toward zero by the int cast.
        if (location2 != null)
            return (int)LocationReporter.lastLocation.distanceTo(location2);

        return -1;
    }

    public static int distanceBetween(String latLng1, String latLng2)
    {
        Location location1 = parseLocation(latLng1);
        Location location2 = parseLocation(latLng2);

        if (location1 != null && location2 != null)
            return (int)location1.distanceTo(location2);

        return -1;
    }

    public static Location parseLocation(String latLng)
    {
        if (latLng == null)
            return null;

        // Exactly one comma is required: "1,2,3" or "12.5" give null, and numbers that fail to
        // parse are caught below and also give null.
        String[] latLngArray = latLng.split(",");
        if (latLngArray.length != 2)
            return null;

        try
        {
            double latitude = Double.parseDouble(latLngArray[0]);
            double longitude = Double.parseDouble(latLngArray[1]);

            // The empty provider name only labels the object, which is used for distance
            // calculations.
            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static LatLng parseLatLng(String latLng)
    {
        if (latLng == null)
            return null;

        String[] latLngArray = latLng.split(",");
        if (latLngArray.length != 2)
            return null;

        try
        {
            double latitude = Double.parseDouble(latLngArray[0]);
            double longitude = Double.parseDouble(latLngArray[1]);
            return new LatLng(latitude, longitude);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static double round(double value, int places)
    {
        if (places < 0)
            throw new IllegalArgumentException();
        // Scales, rounds half up with Math.round and scales back: round(3.14159, 2) gives 314.159,
        // then 314, then 3.14.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
