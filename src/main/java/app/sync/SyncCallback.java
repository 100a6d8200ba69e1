/*
 * Receives the events of one parsed sync reply in order: table sections with their deletions and
 * inserts, progress, then a final completion or error.
 */
package app.sync;

import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public interface SyncCallback {
    void onSectionStart(String tableName, String createSql);
    void onDeleted(ArrayList<String> ids);
    SQLiteStatement prepareInsert(ArrayList<String> columns);
    void onSectionEnd();
    void onProgress(int percent);
    void onSyncComplete(long lastBuildDate, boolean dataChanged, String action);
    void onSyncError(String message);
}
