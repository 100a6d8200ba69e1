/*
 * A dialog action that starts the stored intent for a result from the stored activity, using the
 * given request code.
 */
package app.play.internal;

import android.app.Activity;
import android.content.Intent;

final class StartActivityAction extends ActivityLaunchClickListener {
    final Intent intent;
    final Activity activity;
    final int requestCode;

    StartActivityAction(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void launch() {
        // With a null intent, the click does nothing beyond the base listener dismissing the
        // dialog.
        if(this.intent != null) {
            this.activity.startActivityForResult(this.intent, this.requestCode);
        }
    }
}
