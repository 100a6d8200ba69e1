/*
 * Receives fused location updates on the main looper and hands each fix to a background executor,
 * which updates the static last-location fields, saves the position through AppController, and
 * optionally calls a named script function. startUpdates must run before any fixes arrive, and
 * stopUpdates removes the same callback instance made in the constructor. The static fields are
 * shared by every instance and read elsewhere, for example by GeoUtils.distanceFromLast.
 */
package app.account;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.util.BackgroundExecutor;
import auth.AccountStore;

public class LocationReporter implements Runnable
{
    /**
     * Most recent published fix; it also serves as the previous point for the next speed estimate.
     */
    public static Location lastLocation;

    public static String lastLocationText = "";
    public static String lastAccuracyText = "";
    public static String lastSpeedText = "";

    protected Context context;
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Script function called after each published fix; null or empty means none. Written by
     * startUpdates and read on the executor thread.
     */
    private String scriptFunction;

    public LocationReporter(Context context)
    {
        this.context = context;

        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Exceptions from publishing are swallowed so one failing fix does not escape the
                // callback.
                try
                {
                    publishLocation(locationResult.getLastLocation());
                }
                catch (Exception ex)
                {}
            }
        };
    }

    private void publishLocation(final Location location)
    {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run()
            {
                if (location == null)
                    return;

                // Fixes are ignored while AccountStore has no user id, so the last-location fields
                // stay unchanged.
                if (AccountStore.getUserId() != null)
                {
                    lastLocationText = GeoUtils.formatLatLng(location.getLatitude(), location.getLongitude());
                    lastAccuracyText = String.valueOf(GeoUtils.round(location.getAccuracy(), 0));
                    // Must run before lastLocation is overwritten, because the speed estimate uses
                    // the previous fix as location2.
                    lastSpeedText = GeoUtils.formatSpeed(location, lastLocation);
                    lastLocation = location;

                    // The fix's own timestamp in epoch milliseconds is sent, not the time of
                    // processing.
                    AppController.getInstance().saveLocation(lastLocationText, String.valueOf(location.getTime()), lastSpeedText);

                    // call this function
                    if (scriptFunction != null && scriptFunction.length() > 0)
                        AppController.getInstance().callScriptFunction(scriptFunction, false);
                }
            }
        });
    }

    public void startUpdates(int minTimeSeconds, String functionAlias)
    {
        scriptFunction = functionAlias;
        // The interval is in milliseconds, so 30 seconds becomes 30000.
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(minTimeSeconds * 1000);
        try
        {
            // A missing location permission raises SecurityException, which is caught and ignored,
            // leaving no updates registered.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
        catch (SecurityException ex)
        {
            ex.toString();
        }
    }

    public void stopUpdates()
    {
        try
        {
            locationClient.removeLocationUpdates(locationCallback);
        }
        catch (SecurityException ex)
        {
            ex.toString();
        }
    }

    @Override
    public void run()
    {

    }
}
