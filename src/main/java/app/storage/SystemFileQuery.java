package app.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.util.NumberUtils;

public abstract class SystemFileQuery {
    public static String getMimeType(SQLiteDatabase sQLiteDatabase, String str) {
        return queryColumn(sQLiteDatabase, str, "mime");
    }

    public static int getSize(SQLiteDatabase sQLiteDatabase, String str) {
        return queryColumnInt(sQLiteDatabase, str, "size");
    }

    private static String queryColumn(SQLiteDatabase sQLiteDatabase, String str, String str2) {
        // A null or empty id, a missing row and an SQLException all return null without throwing.
        if (str == null || str.isEmpty()) {
            return null;
        }
        Cursor cursor = null;
        String string = null;
        try {
            try {
                // Only the id is bound; the column name is concatenated, so callers here pass only
                // fixed names.
                cursor = sQLiteDatabase.rawQuery("SELECT " + str2 + " FROM system_files WHERE id=?", new String[]{str});
                if (cursor.moveToFirst()) {
                    string = cursor.getString(0);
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
        return string;
    }

    /**
     * A missing value gives 0, the same as a stored 0.
     */
    private static int queryColumnInt(SQLiteDatabase sQLiteDatabase, String str, String str2) {
        String queryColumn = queryColumn(sQLiteDatabase, str, str2);
        if (queryColumn != null) {
            return NumberUtils.parseInt(queryColumn);
        }
        return 0;
    }

    public static int getVersion(SQLiteDatabase sQLiteDatabase, String str) {
        return queryColumnInt(sQLiteDatabase, str, "version");
    }
}
