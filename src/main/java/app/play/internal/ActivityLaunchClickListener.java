/*
 * A dialog button listener that starts an activity for a result, either from an activity or from a
 * lifecycle fragment, through the launch step of the subclass that the factory picks.
 */
package app.play.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.internal.LifecycleFragment;

public abstract class ActivityLaunchClickListener implements DialogInterface.OnClickListener {
    public ActivityLaunchClickListener() {
    }

    public static ActivityLaunchClickListener forActivity(Activity activity, Intent intent, int requestCode) {
        return new StartActivityAction(intent, activity, requestCode);
    }

    public static ActivityLaunchClickListener forFragment(LifecycleFragment fragment, Intent intent, int requestCode) {
        return new StartFragmentAction(intent, fragment, requestCode);
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // A missing target activity is caught, and the finally block dismisses the dialog whether
        // launch succeeds, finds no activity or throws anything else.
        try {
            this.launch();
        } catch (ActivityNotFoundException e) {
            Build.FINGERPRINT.contains("generic");
        } finally {
            dialogInterface.dismiss();
        }

    }

    protected abstract void launch();
}
