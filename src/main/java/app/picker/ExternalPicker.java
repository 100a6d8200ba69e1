/*
 * Keeps, in static fields shared by all activities, the two steps of one pending request: a retry
 * after a permission grant and an intent started once the result comes back.
 */
package app.picker;

import android.app.Activity;
import android.content.Intent;

/**
 * The request another app fulfils under request code 102 (the video picker): its start waiting
 * for the permission, and the intent started once the result comes back OK.
 */
public abstract class ExternalPicker {

    /** Runs the request again once the permission asked for with code 102 is granted. */
    public static Runnable pendingStart;

    /** Started when the request comes back OK. */
    public static Intent pendingResult;

    public static void onPermissionGranted(Activity activity) {
        Runnable start = pendingStart;
        // Cleared before running, so the Runnable can store a new pendingStart and a second grant
        // does nothing.
        pendingStart = null;
        if (start != null) {
            start.run();
        }
    }

    /**
     * @return true if the result belongs to the pending request.
     */
    public static boolean handleResult(Activity activity, int requestCode) {
        if (requestCode != 102 || pendingResult == null) {
            return false;
        }

        Intent next = pendingResult;
        // Cleared before starting, so the intent is started at most once; other request codes
        // leave it in place.
        pendingResult = null;
        activity.startActivity(next);
        return true;
    }
}
