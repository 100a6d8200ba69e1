/*
 * Converts between coordinate strings and address text with the platform Geocoder, which is
 * created once and shared by both directions. reverseGeocode parses a location string with
 * GeoUtils and returns the first address line of the match. geocodeAddress returns the first match
 * as coordinates formatted by GeoUtils.formatLatLng. Both check for a network before they query
 * and answer with an empty string or null instead of throwing.
 */
package app.account;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.rennevan.BaseApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import rennevan.download.HttpDownloader;

public abstract class AddressLookup {

    /**
     * Created lazily by getGeocoder; it stays null after a failed construction, so the next call
     * tries again.
     */
    private static Geocoder geocoder;

    /** Translates a location into a human-readable address via the platform
     * geocoder. Returns an empty string if the geocoder is unavailable, the
     * location cannot be parsed, no network is available, or no result is
     * returned. */
    public static String reverseGeocode(String value) {
        Location location = GeoUtils.parseLocation(value);
        Geocoder g = getGeocoder();
        // A missing geocoder, an unparsable location or no network all give an empty string
        // without any lookup.
        if (g != null && location != null && HttpDownloader.isNetworkAvailable()) {
            List <Address> addresses;
            try {
                // Only one result is requested, and any exception from the lookup ends in an empty
                // string.
                addresses = g.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception ex) {
                return "";
            }
            if (addresses == null || addresses.size() == 0)
                return "";
            else
                return addresses.get(0).getAddressLine(0);
        } else
            return "";
    }


    private static Geocoder getGeocoder() {
        if (geocoder != null)
            return geocoder;
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            geocoder = new Geocoder(context, Locale.getDefault());
        }
        catch (Exception ex) {
            geocoder = null;
        }
        return geocoder;
    }

    /** Returns the coordinates of the first match for the given address, or null. */
    public static String geocodeAddress(String aLocation) {
        if (aLocation == null || aLocation.length() == 0)
            return null;

        Geocoder geo = getGeocoder();
        if (geo == null)
            return null;

         // The network is checked only after the input and the geocoder, so blank input returns
         // null without touching the network state.
         if  ( ! HttpDownloader.isNetworkAvailable() )
            return null;

        List <Address> findAddresses;
        try {
            findAddresses = geo.getFromLocationName(aLocation, 1);
        } catch (IOException ex) {
            ex.getMessage() ;
            return null ;
        }

        if (findAddresses == null || findAddresses.size() == 0)
            return null;
        else {
            // Only the first match is used, and it counts only when it carries both latitude and
            // longitude.
            Address location = findAddresses.get(0);
            if (location.hasLatitude() && location.hasLongitude())
                return  GeoUtils.formatLatLng(location.getLatitude(), location.getLongitude());
            else
                return null;
        }
    }

}
