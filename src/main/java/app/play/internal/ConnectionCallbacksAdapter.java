package app.play.internal;

import android.os.Bundle;

/**
 * Forwards both connection callbacks to delegate unchanged, with the same Bundle and int.
 */
final class ConnectionCallbacksAdapter implements c_2.a_2 {
    final W0.c_2 delegate;

    ConnectionCallbacksAdapter(W0.c_2 delegate) {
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
