/*
 * Keeps a status listener that other classes in the package read through the static getListener.
 */
package app.callbacks;

import com.google.android.gms.common.ConnectionResult;

/**
 * Holds the listener that StatusRunnable reports a connection result to.
 */
final class ConnectionHandler {
    interface Listener {
        void onStatus(ConnectionResult result);
    }

    private final Listener listener;

    ConnectionHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * The static form lets callers read the listener without an instance method.
     */
    static Listener getListener(ConnectionHandler owner) {
        return owner.listener;
    }
}
