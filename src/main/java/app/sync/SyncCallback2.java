package app.sync;

/** Called once a sync has finished */
public interface SyncCallback2 {
    void onSyncFinished();
}
