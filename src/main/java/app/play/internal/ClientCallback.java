/*
 * Abstract callback that keeps the listener it was constructed with; subclasses supply deliver and
 * onListenerMissing.
 */
package app.play.internal;

/**
 * The base PendingResultTask extends: a callback made for a client with the listener it hands to
 * deliver(listener) (PendingResultTask passes Boolean.TRUE); onListenerMissing() is for when no
 * listener is delivered.
 */
abstract class ClientCallback {
    /**
     * Set once at construction and final, so it cannot be swapped later.
     */
    private final Object listener;

    ClientCallback(ServiceClient client, Object listener) {
        this.listener = listener;
    }

    protected abstract void deliver(Object listener);

    protected abstract void onListenerMissing();
}
