/*
 * Runnable whose run does nothing, shared through the single INSTANCE.
 */
package app.callbacks;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {}

    @Override
    public void run() {
    }
}
