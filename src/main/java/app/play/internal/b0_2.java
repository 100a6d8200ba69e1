package app.play.internal;

/**
 * The base PendingResultTask extends: a callback made for a client with the listener it hands to
 * a(listener) (PendingResultTask passes Boolean.TRUE); b() is for when no listener is delivered.
 */
abstract class b0_2 {
    private final Object listener;

    b0_2(c_2 client, Object listener) {
        this.listener = listener;
    }

    protected abstract void a(Object listener);

    protected abstract void b();
}
