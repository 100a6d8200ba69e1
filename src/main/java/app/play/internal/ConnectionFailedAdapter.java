package app.play.internal;

/**
 * Passes the failure result straight to delegate without inspecting it.
 */
final class ConnectionFailedAdapter implements c_2.b_2 {
    final W0.h_2 delegate;

    ConnectionFailedAdapter(W0.h_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onConnectionFailed(U0.a_2 connectionResult) {
        this.delegate.onConnectionFailed(connectionResult);
    }
}
