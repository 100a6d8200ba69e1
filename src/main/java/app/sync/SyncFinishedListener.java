/*
 * Callback with a single method, run when a sync has finished.
 */
package app.sync;

/** Called once a sync has finished */
public interface SyncFinishedListener {
    void onSyncFinished();
}
