/*
 * Forwards the connection callbacks a base client reports to a GoogleApiClient.ConnectionCallbacks
 * delegate, passing the bundle and suspension cause unchanged.
 */
package app.play.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.BaseGmsClient;

final class ConnectionCallbacksAdapter implements BaseGmsClient.BaseConnectionCallbacks {
    final GoogleApiClient.ConnectionCallbacks delegate;

    ConnectionCallbacksAdapter(GoogleApiClient.ConnectionCallbacks delegate) {
        // The delegate is not null-checked, so a null one fails at the first callback.
        this.delegate = delegate;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.delegate.onConnected(bundle);
    }

    @Override
    public final void onConnectionSuspended(int i) {
        this.delegate.onConnectionSuspended(i);
    }
}
