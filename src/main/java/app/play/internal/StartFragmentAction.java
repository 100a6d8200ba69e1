/*
 * A dialog action that starts the stored intent for a result through a LifecycleFragment host,
 * using the stored request code.
 */
package app.play.internal;

import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleFragment;

final class StartFragmentAction extends ActivityLaunchClickListener {
    final Intent intent;
    final LifecycleFragment host;
    final int requestCode;

    StartFragmentAction(Intent intent, LifecycleFragment host, int requestCode) {
        this.intent = intent;
        this.host = host;
        this.requestCode = requestCode;
    }

    @Override
    public final void launch() {
        // With a null intent nothing starts, and the base listener still dismisses the dialog.
        if(this.intent != null) {
            this.host.startActivityForResult(this.intent, this.requestCode);
        }
    }
}
