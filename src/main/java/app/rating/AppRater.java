/*
 * Counts calls in a private preferences file named apprater and, after at least five calls and
 * three days since the first, shows a three-button rate dialog. maybeShowRatePrompt updates the
 * counters through one SharedPreferences.Editor and passes that same editor to showRatePrompt,
 * whose button handlers later record the user's choice through it.
 */
package app.rating;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public abstract class AppRater {


    public static void maybeShowRatePrompt(Activity act) {

        final SharedPreferences preferences = act.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Returns before the counter is touched, so once dontshowagain is set the stored
        // launch_count stays frozen.
        if (preferences.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();

        // Increment launch counter
        long launch_count = preferences.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = preferences.getLong("date_firstlaunch", 0);
        // Zero means no first launch is stored yet, so the current time is saved only on that
        // first call.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Ask for a rating after 5 launches and 3 days since the first launch
        if (launch_count >= 5 && System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000)) {
            // Three days is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int; for example, a
            // fifth call made 72 hours after the first passes both tests.
            showRatePrompt(act, editor);
        }


        // Runs after show() returns but before any button can be tapped, so the new count and
        // first-launch date are stored whatever the user picks.
        editor.commit();
    }


    private static void showRatePrompt(final Context mContext, final SharedPreferences.Editor editor) {

        final String packageName = mContext.getPackageName();
        final String appName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();

        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        b.setTitle("Rate " + appName);
        b.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");
        b.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                dialog.cancel();
            }
        });
        // Resets the first-launch time rather than the count, so with launch_count already at five
        // or more the next prompt waits only for three more days.
        b.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (editor != null) {
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.commit();
                }
                dialog.cancel();
            }
        });
        b.setNeutralButton("No Thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.cancel();
            }
        });
        b.setCancelable(true);
        b.create();
        b.show();
    }


}
