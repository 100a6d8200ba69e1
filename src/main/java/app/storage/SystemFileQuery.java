/*
 * Looks up single columns of the system_files table for one id. Each public getter names a fixed
 * column, and queryColumn runs a SELECT with the id bound as a parameter and returns the first
 * row's value as a string. queryColumnInt parses that value as an int and gives 0 when there is
 * none.
 */
package app.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.util.NumberUtils;

public abstract class SystemFileQuery {
    public static String getMimeType(SQLiteDatabase db, String id) {
        return queryColumn(db, id, "mime");
    }

    public static int getSize(SQLiteDatabase db, String id) {
        return queryColumnInt(db, id, "size");
    }

    /**
     * Returns null for a null or empty id, when no row matches, or on an SQLException. The column
     * name is concatenated into the SQL text, and the getters in this class pass only fixed names.
     */
    private static String queryColumn(SQLiteDatabase db, String id, String column) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        Cursor cursor = null;
        String value = null;
        try {
            try {
                cursor = db.rawQuery("SELECT " + column + " FROM system_files WHERE id=?", new String[]{id});
                // Only the first matching row is read, so duplicate ids yield one arbitrary value.
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
            } catch (SQLException e) {
                e.getMessage();
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return value;
    }

    private static int queryColumnInt(SQLiteDatabase db, String id, String column) {
        String value = queryColumn(db, id, column);
        if (value != null) {
            return NumberUtils.parseInt(value);
        }
        return 0;
    }

    public static int getVersion(SQLiteDatabase db, String id) {
        return queryColumnInt(db, id, "version");
    }
}
