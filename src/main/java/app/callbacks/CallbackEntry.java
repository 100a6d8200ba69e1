/*
 * Immutable holder grouping a register method, an unregister method and a Runnable to run when
 * done; the constructor sets the public final fields once.
 */
package app.callbacks;

public final class CallbackEntry {
    public final com.google.android.gms.common.api.internal.RegisterListenerMethod client;
    public final com.google.android.gms.common.api.internal.UnregisterListenerMethod listener;
    public final Runnable onDone;

    public CallbackEntry(com.google.android.gms.common.api.internal.RegisterListenerMethod client,
            com.google.android.gms.common.api.internal.UnregisterListenerMethod listener, Runnable onDone) {
        this.client = client;
        this.listener = listener;
        this.onDone = onDone;
    }
}
