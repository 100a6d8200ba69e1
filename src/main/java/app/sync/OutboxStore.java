/*
 * Queues local changes as JSON rows in an outbox table and hands them out in batches for upload.
 * The static enqueue methods write rows through a database the caller passes in. loadPending reads
 * up to 100 rows, remembers their ids and returns them as one JSON array. removePending then
 * deletes exactly those ids, so it must follow loadPending, and each new load replaces the
 * remembered batch.
 */
package app.sync;

import app.data.JsonRecord;
import app.data.LocalDataStore;
import app.util.DeviceUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class OutboxStore {

    private LocalDataStore dbHelper;
    /**
     * Ids of the batch last returned by loadPending; null until the first load.
     */
    private ArrayList<String> pendingIds;

    public OutboxStore(LocalDataStore dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static void enqueue(SQLiteDatabase db, String method, String tableName, JsonRecord item) {
        enqueueWithId(db, method, tableName, item, DeviceUtils.generateId());
    }

    /**
     * Tags the record in place with its server table and, except for POST, its change type, then
     * stores it under the given id; replace means a row with the same id overwrites the old one
     * instead of adding a second.
     */
    public static void enqueueWithId(SQLiteDatabase db, String method, String tableName, JsonRecord item, String id) {
        item.putString("_table", tableName(tableName));
        if (!method.equals("POST")) {
            item.putString("_type", method);
        }
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("item", item.toJsonString());
        db.replace("rennevan_outbox4", null, values);
    }

    private static String tableName(String input) {
        // Only the first underscore becomes a dot, e.g. "Sales_Order_Line" becomes
        // "sales.order_line".
        return input.replaceFirst("_", ".").toLowerCase();
    }

    public void clear() {
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            db.delete("rennevan_outbox4", null, null);
        } catch (SQLException ex) {
            ex.getMessage();
        }
    }
    
    public boolean removePending() {
        if (pendingIds == null || pendingIds.size() == 0) {
            return true;
        }

        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < pendingIds.size(); i++) {
                    db.delete("rennevan_outbox4", "id=?", new String[]{pendingIds.get(i)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            pendingIds.clear();
            return true;
        } catch (SQLException ex) {
            // The ids are cleared on failure too, so a later call never tries to delete the same
            // batch again.
            pendingIds.clear();
            ex.getMessage();
            return false;
        }
    }
    
    public int pendingCount() {
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.query("rennevan_outbox4", new String[]{"count(*)"}, null, null, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public boolean isEmpty() {
        return pendingCount() == 0;
    }

    public String loadPending() {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        pendingIds = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getDatabase();
        // Oldest rows come first by rowid, at most 100 per batch; any further rows wait for the
        // next sync.
        Cursor cursor = db.query("rennevan_outbox4", new String[]{"id, item", "rowid"}, null, null, null, null, "rowid", "100");
        if (cursor != null && cursor.moveToFirst()) {
            builder.append("[");
            do {
                String id = cursor.getString(0);
                String item = cursor.getString(1);
                pendingIds.add(id);
                // Items are joined with commas, so rows holding {"a":1} and {"b":2} give
                // [{"a":1},{"b":2}].
                if (count++ == 0) {
                    builder.append(item);
                } else {
                    builder.append(",");
                    builder.append(item);
                }
            } while (cursor.moveToNext());
            builder.append("]");
        }
        cursor.close();
        // An empty outbox yields null rather than "[]", which tells the caller to send no items
        // field.
        if (builder.length() > 0) {
            return builder.toString();
        } else {
            return null;
        }
    }
}
