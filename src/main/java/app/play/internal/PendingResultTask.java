package app.play.internal;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Turns a status code and optional extras into either nothing further or an onFailure call.
 */
abstract class PendingResultTask extends ClientCallback {
    final ServiceClient client;
    public final int statusCode;
    public final Bundle extras;

    protected PendingResultTask(ServiceClient client, int statusCode, Bundle extras) {
        super(client, Boolean.TRUE);
        this.client = client;
        this.statusCode = statusCode;
        this.extras = extras;
    }

    @Override
    protected final void deliver(Object listener) {
        // With status 0 and isResolvable() true, nothing more happens. Otherwise setState(client,
        // 1, null) runs and onFailure gets code 8 with no PendingIntent.
        if(this.statusCode == ConnectionResult.SUCCESS) {
            if(this.isResolvable()) {
                return;
            }

            ServiceClient.setState(this.client, 1, null);
            this.onFailure(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null));
            return;
        }

        // A non-zero status gets the same setState call, then onFailure with that code and any
        // "pendingIntent" extra; null extras give a null intent.
        ServiceClient.setState(this.client, 1, null);
        PendingIntent pendingIntent = null;
        if(this.extras != null) {
            pendingIntent = this.extras.getParcelable("pendingIntent");
        }

        this.onFailure(new ConnectionResult(this.statusCode, pendingIntent));
    }

    protected abstract boolean isResolvable();

    @Override
    protected final void onListenerMissing() {
    }

    protected abstract void onFailure(ConnectionResult result);
}
