/*
 * Keeps a per-user SQLite database on the device, answers list, count, record, search and map
 * queries against it, and records every local write with a SyncManager so the change can be sent
 * to the server later. The constructor runs legacy migration, builds the change log and then opens
 * the database for the stored user id. openDatabase closes any previous database, creates or
 * widens every schema table in one transaction, and then drops the shared handle so the next
 * getDatabase call opens a new one. Each query passes its table name through
 * TableSchema.makeTableKey with the current namespace, and most pass the filter through
 * SqlUtils.toSqlWhere. Writes pair a local insert, update or delete with a queued change-log entry
 * and invalidate that table's cached lists. postRequest and downloadRecords skip SQLite and call
 * the server directly through HttpDownloader.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Base64;

import com.rennevan.BaseApplication;
import com.rennevan.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.AppController;
import app.account.GeoUtils;
import app.account.ServerUrls;
import app.form.FileData;
import app.form.FormListener;
import app.form.MessageType;
import app.form.FormField;
import app.library.AppLoader;
import rennevan.download.HttpDownloader;
import app.resources.ResourceHelper;
import app.response.JsonResponses;
import app.sql.SqlUtils;
import app.storage.FileCache;
import app.storage.SystemFileQuery;
import app.sync.SyncFinishedListener;
import app.sync.SyncManager;
import app.util.DateUtils;
import app.util.IdUtils;
import app.util.NumberUtils;
import auth.AccountStore;

/**
 * Local SQLite data store whose changes are queued for sync.
 */
public class LocalDataStore {

    /**
     * One writable handle shared by every instance, because the field is static. It is opened
     * lazily in getDatabase and set back to null by reopen and closeDatabase, so switching
     * databases in one instance also changes what every other instance sees.
     */
    private static SQLiteDatabase sharedDatabase;
    /**
     * Public static switch that is read only when createOrUpgradeTable creates a new table. Tables
     * that already exist and only gain columns never get indexes from this class.
     */
    public static boolean createIndexes = true;  // Also create the index rows when a table is created

    /**
     * Prefix handed to TableSchema.makeTableKey by every query. It stays null until setNamespace
     * is called.
     */
    private String namespace;
    /**
     * Helper for the open per-user database. It is null before a user id is known and after
     * closeDatabase, and while it is null getDatabase returns null.
     */
    private AppDatabaseHelper dbHelper;
    /**
     * Receives a queued entry for each local write and is told to reset its last-sync state
     * whenever the database is closed.
     */
    private SyncManager changeLog;
    /**
     * Holds the lists built by listWithGroups and listGeoRecords. Every write method invalidates
     * the cached lists of the table it touched, and closeDatabase clears all of them.
     */
    private ResultCache cache = new ResultCache();
    /**
     * Target for progress, error and out-of-memory messages. postRequest and downloadRecords check
     * it for null before each use.
     */
    private FormListener listener;

    /**
     * The order matters here: changeLog must exist before openDatabase runs, because openDatabase
     * calls closeDatabase, and closeDatabase calls changeLog.resetLastSync.
     */
    public LocalDataStore(FormListener l, AppLoader loader) {
        listener = l;
        // Migration runs before any helper is created, so the new helper opens the migrated file.
        AppDatabaseHelper.migrateLegacyDatabase();
        changeLog = new SyncManager(this, loader, listener);
        String username = AccountStore.getUserId();
        // With no stored user id the store has no database until openDatabase is called with a
        // suffix.
        if (username != null)
            openDatabase(username);
    }

    /**
     * The suffix selects the database file, so each suffix, such as a user id, gets its own file
     * and schema.
     */
    public void openDatabase(String dbSuffix) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        // Closing first clears the result cache and the sync state left by the previous database,
        // so none of it carries over to the new one.
        closeDatabase();
        dbHelper = new AppDatabaseHelper(context, dbSuffix);

        // Ensure all app tables exist
        SQLiteDatabase db = getDatabase();
        // All table creates and column additions commit together in one transaction instead of one
        // commit per statement.
        db.beginTransaction();
        for (TableSchema schema : SchemaTables.createTables())
            createOrUpgradeTable(db, schema);
        db.setTransactionSuccessful();
        db.endTransaction();

        // After the schema work the shared handle is dropped and the helper rebuilt, so the next
        // getDatabase call opens a fresh connection.
        reopen();
    }

    /**
     * Only checks whether the file exists in the app's databases directory. Nothing is opened or
     * created.
     */
    public static boolean databaseExists(String dbSuffix) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        return context.getDatabasePath("rennevan." + dbSuffix).exists();
    }

    /**
     * With a suffix, only that one database is removed through Context.deleteDatabase. With null,
     * the current database is closed and every file in the databases directory that starts with
     * the prefix is deleted, which includes that prefix's journal and WAL side files.
     */
    public void deleteDatabaseFile(String dbSuffix) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        if (dbSuffix != null) {
            context.deleteDatabase("rennevan." + dbSuffix);
        } else {
            // Delete all rennevan.* database files in databases dir
            closeDatabase();
            // The placeholder name only serves to find the databases directory. The file itself
            // never has to exist.
            File dbDir = context.getDatabasePath("fake");
            File parentDir = new File(dbDir.getParent());
            // listFiles returns null when the directory is missing or cannot be read, and the null
            // check turns that case into a no-op.
            File[] files = parentDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().startsWith("rennevan.")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot both open a handle. The
     * first call after openDatabase or reopen opens the helper's writable database, and later
     * calls return that same handle.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null) return null;
        if (sharedDatabase == null) {
            sharedDatabase = dbHelper.getWritableDatabase();
        }
        return sharedDatabase;
    }

    /**
     * Unlike closeDatabase, this keeps the result cache and the sync state. It only swaps the
     * helper for a new one with the same suffix and forgets the shared handle.
     */
    public void reopen() {
        sharedDatabase = null;
        if (dbHelper != null) {
            String userName = dbHelper.dbSuffix;
            dbHelper.close();
            Context context = BaseApplication.getInstance().getApplicationContext();
            dbHelper = new AppDatabaseHelper(context, userName);
        }
    }

    /**
     * The settings manager's cache is cleared only when a handle was open. The result cache and
     * the change log's last-sync state are reset on every call.
     */
    private void closeDatabase() {
        if (sharedDatabase != null) {
            AppController.getSettingsManager().clearCache();
            sharedDatabase = null;
        }

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        cache.clear();
        changeLog.resetLastSync();
    }

    /**
     * Hands the request to the change log. showMessages and callback are passed through unchanged.
     */
    public void setSync(boolean showMessages, SyncFinishedListener callback) {
        changeLog.requestSync(showMessages, callback);
    }

    /**
     * Reads one value from system_settings by id. It returns null both when the row is missing and
     * when the query throws SQLException. It shares the instance lock with putSetting.
     */
    public synchronized String getSetting(String id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("SELECT value FROM system_settings WHERE id=?", new String[] {id});
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.getMessage();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Because of INSERT OR REPLACE, saving an id twice keeps one row holding the latest value. For
     * example, putSetting("location.x", "1,2") followed by putSetting("location.x", "3,4") leaves
     * only "3,4". Each call also queues a single-column update of value for that id.
     */
    private synchronized void putSetting(String id, String value) {
        SQLiteDatabase db = getDatabase();
        String insertSetting = "INSERT OR REPLACE INTO system_settings (id, value) VALUES (?,?)";
        db.execSQL(insertSetting, new String[] {id, value});
        changeLog.queueUpdate(db, "system_settings", id, "value", value);
    }

    public void clearCache() {
        cache.clear();
    }

    public void invalidateCache(String table) {
        cache.invalidate(table);
    }

    /**
     * Builds an OR of LIKE tests, with the term placed inside a SQL string literal. For example,
     * the term o'k with columns {name, city} gives (name LIKE '%o''k%' OR city LIKE '%o''k%').
     */
    private String buildLikeClause(String searchTerm, String[] searchColumns) {
        // Doubling each single quote keeps an apostrophe in the term from ending the string
        // literal early.
        searchTerm = searchTerm.replace("'", "''");
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < searchColumns.length; i++) {
            if (clause.length() > 0)
                clause.append(" OR ");
            clause.append(searchColumns[i] + " LIKE '%" + searchTerm + "%'");
        }
        return "(" + clause.toString() + ")";
    }

    /**
     * Compares the wanted schema with the live table. A missing table is created in full, and an
     * existing table only gains the columns it lacks. Columns are never dropped, renamed or
     * retyped here.
     */
    public void createOrUpgradeTable(SQLiteDatabase db, TableSchema local) {
        // A null result from fromDatabase means the table does not exist yet in this database.
        TableSchema remote = TableSchema.fromDatabase(db, local.tableName);

        if (remote == null) {
            // table does not yet exist, so create it
            String SQL = local.buildCreateSql();
            db.execSQL(SQL);

            if (createIndexes) {
                // buildIndexSql returns null for columns that should have no index, so only the
                // other columns get an index statement.
                for (int i = 0; i < local.columnCount(); i++) {
                    String indexSql = local.buildIndexSql(i);
                    if (indexSql != null) {
                        db.execSQL(indexSql);
                    }
                }
            }
        } else {
            // Get difference between local and remote (SQLite), so we know which new columns to add
            TableSchema difference = local.subtract(remote);

            // add each column to the existing table
            for (int i = 0; i < difference.columnCount(); i++) {
                // Each ALTER runs in its own try block, so a column that cannot be added is
                // skipped and the remaining columns are still added.
                try {
                    String alterSQL = difference.buildAddColumnSql(i);
                    db.execSQL(alterSQL);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    //////////////// ENTRY POINTS FOR ALL QUERIES /////////////////////////////////////

    public void setNamespace(String ns) {
        namespace = ns;
    }

    /**
     * Returns id and name pairs sorted by name with Android's locale-aware LOCALIZED collation.
     * When the resolved key is system_users, name is selected twice, so each pair uses the name as
     * its key. On SQLException the result is an empty string.
     */
    public String listUsers(String table, String where) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String[] columns = {"id", "name"};

            if (table.equals("system_users"))
                columns = new String[] {"name", "name"};

            cursor = db.query(table, columns, where, null, null, null, "name" + " COLLATE LOCALIZED");

            return CursorFormatter.formatPairs(cursor);
        } catch (SQLException e) {
            e.getMessage();
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }

    /**
     * Returns the matching ids in CursorFormatter's quoted-list form. On SQLException it returns
     * the literal "()".
     */
    public String listIds(String table, String where) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.query(table, new String[] {"id"}, where, null, null, null, null);

            return CursorFormatter.formatQuotedList(cursor);
        } catch (SQLException e) {
            e.getMessage();
            return "()";
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Groups rows by column and maps each distinct value to its row count. For example, three rows
     * with status open and one with status done give {"open":3,"done":1}.
     */
    public String countByColumn(String table, String column, String where) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);
        JSONObject result = new JSONObject();

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            cursor = database.query(table, new String[] {column, "count(id)"}, where, null, column, null, null);
            if (cursor.moveToFirst()) {
                do {
                    result.put(cursor.getString(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }
        } catch (JSONException | SQLException e) {
            e.getMessage();
        } catch (OutOfMemoryError e) {
            e.getMessage();
            listener.showMessage("OutOfMemory Error, table:\n" + table, MessageType.INFO);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result.toString();
    }

    /**
     * count(*) without GROUP BY always produces exactly one row, so the first row can be read
     * directly. The method returns 0 if the query throws.
     */
    public int countRecords(String table, String where) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);
        int count = 0;

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            cursor = database.query(table, new String[] {"count(*)"}, where, null, null, null, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLException e) {
            e.getMessage();
        } finally {
            if (cursor != null) cursor.close();
        }

        return count;
    }

    /**
     * The fields string is used both for ListQuery's columns and as the ORDER BY. These results
     * are never cached, unlike listWithGroups.
     */
    public ArrayList listRecords(String table, String fields, String where, String onClick,
                                 String extras) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);
        ListQuery query = new ListQuery(fields, onClick, extras);

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            TableSchema remote = TableSchema.fromDatabase(database, table);

            // the first argument is also the sort order here
            String order = fields;
            // LOCALIZED collation is added only when the whole fields string names a text column.
            // Otherwise SQLite's default ordering applies.
            if (remote != null && remote.isTextColumn(fields))
                order += " COLLATE LOCALIZED";

            cursor = database.query(table, query.getColumns(), where, null, null, null, order);
            // The list is sized to the row count up front, so it does not have to grow while the
            // rows are converted.
            ArrayList<Object> items = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    items.add(query.toBasicItem(cursor));
                } while (cursor.moveToNext());
            }
            return items;

        } catch (SQLException e) {
            e.getMessage();
            return new ArrayList<Object>(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Cached version of a list query. The key covers the resolved table, the normalised where
     * clause, fields, sort, onClick and extras, so a change to any of these misses the cache.
     * Error results are returned without being cached.
     */
    public ArrayList listWithGroups(String table, String fields, String where, String sort,
                                    String onClick, String extras) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);

        String cacheKey = ResultCache.buildKey(table, where, fields + ":" + sort + ":" + onClick + ":" + extras);
        if (cache.contains(cacheKey))
            return cache.get(cacheKey);

        ListQuery query = new ListQuery(fields, onClick, extras);

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            TableSchema remote = TableSchema.fromDatabase(database, table);

            String order = sort;
            if (remote != null && remote.isTextColumn(sort))
                order += " COLLATE LOCALIZED";

            // Group colours are loaded only when the table has both a groupid and a status column.
            if (remote != null && remote.hasColumn("groupid") && remote.hasColumn("status"))
                query.setGroupColors(GroupColorMap.load(database, table, namespace));

            String[] selectFields = query.getColumns();
            cursor = database.query(table, selectFields, where, null, null, null, order);
            ArrayList<FormField> items = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    FormField item = query.toItem(cursor);
                    // Rows for which toItem returns null are left out, so the list can hold fewer
                    // items than the cursor has rows.
                    if (item != null) items.add(item);
                } while (cursor.moveToNext());
            }

            cache.put(cacheKey, items);
            return items;

        } catch (SQLException e) {
            e.getMessage();
            return new ArrayList<FormField>(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Passing true as the first argument of query makes the SELECT DISTINCT, giving one row per
     * value of field in field order. With a null field no collation is added.
     */
    public String queryDistinct(String table, String field, String where) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            TableSchema remote = TableSchema.fromDatabase(database, table);

            String order = field;
            if (field != null && remote != null && remote.isTextColumn(field))
                order += " COLLATE LOCALIZED";

            String[] columns = { field };
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = order;
            String limit = null;

            cursor = database.query(true, table, columns, where, selectionArgs, groupBy, having, orderBy, limit);
            return JsonResponses.fromCursor(cursor, remote);

        } catch (SQLException e) {
            e.getMessage();
            return JsonResponses.EMPTY_LIST;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Selects the given columns in orderField order, with LOCALIZED collation when orderField is a
     * text column. ColumnFormats.extractFormats runs with the same fields array before the query.
     */
    public String queryColumns(String table, String[] fields, String where, String orderField) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            TableSchema remote = TableSchema.fromDatabase(db, table);

            ColumnFormats.extractFormats(remote, fields);

            String whereSql = where;
            String orderBySql = orderField;
            if (orderField != null && remote != null && remote.isTextColumn(orderField))
                orderBySql = orderField + " COLLATE LOCALIZED";

            cursor = db.query(table, fields, whereSql, null, null, null, orderBySql);
            return JsonResponses.fromCursor(cursor, remote);

        } catch (SQLException e) {
            e.getMessage();
            return JsonResponses.EMPTY_LIST;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * A null or empty id returns EMPTY_RECORD without touching the database. The id is bound as a
     * parameter, and the table key is placed directly into the SQL text.
     */
    public String getRecord(String table, String id) {
        if (id == null || id.length() == 0)
            return JsonResponses.EMPTY_RECORD;

        table = TableSchema.makeTableKey(namespace, table);

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            String SQL = "SELECT * FROM " + table + " WHERE id=?";
            cursor = database.rawQuery(SQL, new String[] {id});
            if (cursor.moveToFirst()) {
                // The schema is read only after a row is found, so a missed lookup skips that
                // extra query.
                TableSchema remote = TableSchema.fromDatabase(database, table);
                return JsonResponses.recordFromCursor(cursor, remote);
            } else {
                return JsonResponses.EMPTY_RECORD;
            }
        } catch (SQLException e) {
            e.getMessage();
            return JsonResponses.EMPTY_RECORD;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Works like queryColumns but also catches OutOfMemoryError. In that case the user is told the
     * table name, and after the finally block runs the method falls through to EMPTY_LIST.
     */
    public String queryTable(String table, String[] fields, String where, String sort) {
        table = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            String[] selection = fields;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = sort;

            TableSchema remote = TableSchema.fromDatabase(database, table);
            if (orderBy != null && remote != null && remote.isTextColumn(sort))
                orderBy += " COLLATE LOCALIZED";

            cursor = database.query(table, selection, where, selectionArgs, groupBy, having, orderBy);
            return JsonResponses.fromCursor(cursor, remote);

        } catch (SQLException e) {
            e.getMessage();
            return JsonResponses.EMPTY_LIST;
        } catch (OutOfMemoryError e) {
            e.getMessage();
            listener.showMessage("OutOfMemory Error, table:\n" + table, MessageType.INFO);
        } finally {
            if (cursor != null) cursor.close();
        }
        return JsonResponses.EMPTY_LIST;
    }

    /**
     * Adds a system_files row for an existing local file and queues it for upload. The queued copy
     * also carries a content marker that the local row never gets, because the marker is added
     * after the insert. Any exception turns into an empty-string result.
     */
    public String insertFile(String filePath, String photoName, String linkedTable, String linkedRecId) {
        try {
            // Generate ID, compute next version, get mime type, insert, return the ID
            SQLiteDatabase db = getDatabase();
            int size = SystemFileQuery.getSize(db, filePath);
            // A reported size of 0 is stored as 1, so the row never records a zero size.
            if (size == 0) size = 1;

            String id = IdUtils.generateId();
            String mime = SystemFileQuery.getMimeType(db, filePath);
            if (mime == null) mime = "image/jpeg";

            int version = SystemFileQuery.getVersion(db, filePath);

            JsonRecord jsonRecord = new JsonRecord();
            jsonRecord.putString("id", id);
            jsonRecord.putLong("version", version);
            jsonRecord.putLong("date", DateUtils.currentTimeMillis());
            jsonRecord.putString("owner", AppController.getSettingsManager().getSetting("username"));
            jsonRecord.putString("name", photoName);
            jsonRecord.putString("mime", mime);
            jsonRecord.putLong("size", size);
            if (linkedTable != null)
                jsonRecord.putString("linkedtable", linkedTable);
            if (linkedRecId != null)
                jsonRecord.putString("linkedrecid", linkedRecId);

            db.insert("system_files", null, jsonRecord.toContentValues());
            invalidateCache("system_files");

            // This is added after db.insert, so only the queued post carries the DUPLICATE: marker
            // followed by the source path.
            jsonRecord.putString("content", "DUPLICATE:" + filePath);
            changeLog.queuePost(db, "system_files", jsonRecord);

            // Makes the cached file reachable under the new id as well as under its path.
            FileCache.copyCached(filePath, id);

            return id;
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
    }

    /**
     * Inserts or updates a system_files row from a FileData and queues the full record. It returns
     * the id, null when the file has neither data nor an external URL, and an empty string on any
     * exception.
     */
    public String saveFile(FileData file) {
        try {
            // Generate ID, compute next version, insert or update, return the ID
            SQLiteDatabase db = getDatabase();

            JsonRecord jsonRecord = new JsonRecord();
            int version = 0;

            boolean insert = false;
            // A file without an id is new and gets version 0. An existing file gets the stored
            // version plus one, so a row at version 3 is written as version 4.
            if (file.id == null) {
                // create new file record
                file.id = IdUtils.generateId();
                insert = true;
            } else {
                // otherwise compute next version for updating the record
                version = SystemFileQuery.getVersion(db, file.id) + 1;
                insert = false;
            }

            jsonRecord.putString("id", file.id);
            jsonRecord.putLong("version", version);
            jsonRecord.putLong("date", DateUtils.currentTimeMillis());
            // The owner is written only when the row is inserted, so an update never changes who
            // owns the file.
            if (insert)
                jsonRecord.putString("owner", AppController.getSettingsManager().getSetting("username"));
            if (file.data != null) {
                jsonRecord.putString("mime", file.mime);
                jsonRecord.putLong("size", file.data.length);
            } else {
                // Without bytes the file must have an external URL. If it has neither, the method
                // returns null before anything is written.
                if (file.externalUrl != null)
                    jsonRecord.putString("externalurl", file.externalUrl);
                else
                    return null;
            }

            if (file.name != null)
                jsonRecord.putString("name", file.name);
            if (file.linkedTable != null)
                jsonRecord.putString("linkedtable", file.linkedTable);
            if (file.linkedRecId != null)
                jsonRecord.putString("linkedrecid", file.linkedRecId);
            if (file.planId != null)
                jsonRecord.putString("planid", file.planId);
            if (file.geo != null)
                jsonRecord.putString("geo", file.geo);

            if (insert)
                db.insert("system_files", null, jsonRecord.toContentValues());
            else
                db.update("system_files", jsonRecord.toContentValues(), "id=?", new String[] {file.id});

            invalidateCache("system_files");

            // Keep a local copy of the file data
            if (file.data != null) {
                // The Base64 content is added after the local write, so it travels only in the
                // queued post. The raw bytes are also kept in FileCache under the authorised URL
                // for this id.
                jsonRecord.putString("content", Base64.encodeToString(file.data, Base64.DEFAULT));
                FileCache.saveBytes(AppController.getSettingsManager().buildAuthUrl(file.id), "image.jpg",
                        file.data);
            }
            changeLog.queuePost(db, "system_files", jsonRecord);

            return file.id;
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
    }

    /**
     * Inserts a notes_notes row with a new id, the current username as creator and the current
     * time in milliseconds stored as a string. It returns the new id, or the four-letter string
     * "null" when SQLite throws.
     */
    public String insertNote(String description, String notebookId, String contactId) {
        try {
            JsonRecord jsonRecord = new JsonRecord();
            jsonRecord.putString("id", IdUtils.generateId());
            jsonRecord.putString("creator", AppController.getSettingsManager().getSetting("username"));
            jsonRecord.putString("creationdate", NumberUtils.longToString(DateUtils.currentTimeMillis()));
            jsonRecord.putString("description", description);
            if (notebookId != null)
                jsonRecord.putString("notebookid", notebookId);
            if (contactId != null)
                jsonRecord.putString("contactid", contactId);

            SQLiteDatabase db = getDatabase();
            db.insert("notes_notes", null, jsonRecord.toContentValues());
            changeLog.queuePost(db, "notes_notes", jsonRecord);
            invalidateCache("notes_notes");

            return jsonRecord.getString("id");
        } catch (SQLException e) {
            e.getMessage();
            return "null";
        }
    }

    /**
     * Number of changes the change log has not yet synced.
     */
    public int getPendingCount() {
        return changeLog.pendingCount();
    }

    /**
     * Inserts a JSON object and returns the ID of the inserted record [either generated of provided].
     */
    public String insertRecord(String table, String json) {
        try {
            table = TableSchema.makeTableKey(namespace, table);

            // An id in the JSON is kept as given, and one is generated only when the key is
            // missing. The returned id is therefore always the id of the stored row.
            JsonRecord jsonRecord = new JsonRecord(json);
            if (!jsonRecord.containsKey("id")) {
                jsonRecord.putString("id", IdUtils.generateId());
            }

            SQLiteDatabase db = getDatabase();
            db.insert(table, null, jsonRecord.toContentValues());
            changeLog.queuePost(db, table, jsonRecord);
            invalidateCache(table);

            return jsonRecord.getString("id");

        } catch (SQLException e) {
            e.getMessage();
            return "null";
        }
    }

    /**
     * Updates the rows matching the where clause with the values of the JSON object
     */
    public void updateRecords(String table, String json, String where) {
        // A null or empty where clause returns before anything runs, so this method never updates
        // every row of a table.
        if (where == null || where.length() == 0)
            return;

        if (json == null || json.length() == 0)
            return;

        try {
            table = TableSchema.makeTableKey(namespace, table);
            JsonRecord jsonRecord = new JsonRecord(json);

            where = SqlUtils.toSqlWhere(where);
            SQLiteDatabase db = getDatabase();
            ContentValues values = jsonRecord.toContentValues();
            // The change is queued before the local update here, while updateField updates first
            // and queues second.
            changeLog.queueUpdateWhere(db, table, jsonRecord, where);
            db.update(table, values, where, null);
            invalidateCache(table);

        } catch (SQLException e) {
            e.getMessage();
        }
    }

    /**
     * Updates a single field of the record with the given id
     */
    public void updateField(String tableKey, String id, String field, String value) {
        try {
            tableKey = TableSchema.makeTableKey(namespace, tableKey);

            ContentValues contentValues = new ContentValues();
            contentValues.put(field, value);

            SQLiteDatabase db = getDatabase();
            db.update(tableKey, contentValues, "id=?", new String[] {id});
            changeLog.queueUpdate(db, tableKey, id, field, value);
            invalidateCache(tableKey);

        } catch (SQLException e) {
            e.getMessage();
        }
    }

    /**
     * Deletes by id locally and then queues the delete. A missing id deletes nothing, but the
     * delete is still queued.
     */
    public void deleteRecord(String table, String id) {
        try {
            table = TableSchema.makeTableKey(namespace, table);
            SQLiteDatabase db = getDatabase();
            db.delete(table, "id=?", new String[] {id});
            changeLog.queueDelete(db, table, id);
            invalidateCache(table);

        } catch (SQLException e) {
            e.getMessage();
        }
    }

    /**
     * Unlike deleteRecord, the delete is queued before the local delete runs, while the rows that
     * the where clause selects still exist.
     */
    public void deleteWhere(String table, String where) {
        try {
            table = TableSchema.makeTableKey(namespace, table);
            where = SqlUtils.toSqlWhere(where);
            SQLiteDatabase db = getDatabase();
            changeLog.queueDeleteAll(db, table, where);
            db.delete(table, where, null);
            invalidateCache(table);

        } catch (SQLException e) {
            e.getMessage();
        }
    }

    //////////////////////////////////////////////////////////////
    // Map Queries
    //////////////////////////////////////////////////////////////

    public String queryGeoJson(String table, String where, String location, String radius) {
        // Builds a summary of the rows that have a geo value. Without a usable location it returns
        // an empty string before any query runs.
        table = TableSchema.makeTableKey(namespace, table);

        // onClick and extras are null here because the result is only the summary from
        // buildSummary.
        NearbyItemsCollector formatter = new NearbyItemsCollector(location, radius, null, null);
        if (!formatter.hasLocation())
            return "";

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();

            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;

            if (where != null && where.length() > 0)
                where = SqlUtils.toSqlWhere(where);

            // Rows with an empty geo are always excluded. The caller's filter is added in
            // parentheses so that its own OR terms cannot escape the AND.
            selection = "geo!=''";
            if (where != null && where.length() > 0)
                selection += " AND (" + where + ")";
            String[] columns = new String[] {"id", "name", "geo"};
            cursor = database.query(table,
                    columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            if (cursor.moveToFirst()) {
                do {
                    formatter.addNearby(cursor);
                }
                while (cursor.moveToNext());
            }
            return formatter.buildSummary();

        } catch (SQLException e) {
            e.getMessage();
            return "";
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Scans every row that has a geo value, keeps the closest one and returns its full record only
     * if it lies within the distance limit. For example, rows at 120.7 m and 45.2 m with distance
     * "100" give 45, which is within 100, so that record is returned.
     */
    public String queryNearest(String table, String geo, String distance, String where) {
        Location myLocation = GeoUtils.parseLocation(geo);
        if (myLocation == null)
            return JsonResponses.EMPTY_RECORD;

        String tableKey = TableSchema.makeTableKey(namespace, table);
        where = SqlUtils.toSqlWhere(where);

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            String selection = "geo != ''";
            if (where != null)
                selection += " AND (" + where + ")";

            String[] columns = new String[] {"id", "geo"};
            String orderBy = null;
            cursor = database.query(tableKey, columns, selection, null, null, null, orderBy);

            String closestID = null;
            // -1 means no candidate yet, so the first row with a parsable location always becomes
            // the closest.
            int closestDistance = -1;
            if (cursor.moveToFirst()) {
                do {
                    String geoPoint = cursor.getString(1);
                    Location recordLocation = GeoUtils.parseLocation(geoPoint);
                    if (recordLocation == null)
                        continue;
                    // Location.distanceTo gives metres as a float, and the cast drops the
                    // fraction, so 45.9 m compares as 45.
                    int dist = (int) recordLocation.distanceTo(myLocation);
                    if (closestDistance == -1 || dist < closestDistance) {
                        closestDistance = dist;
                        closestID = cursor.getString(0);
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();

            int maxDistance = NumberUtils.parseInt(distance);
            if (closestID != null && closestDistance <= maxDistance)
                return getRecord(table, closestID);
            else
                return JsonResponses.EMPTY_RECORD;

        } catch (SQLException e) {
            e.getMessage();
            return JsonResponses.EMPTY_RECORD;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Location/Geolocation Queries
    //////////////////////////////////////////////////////////////////////////

    public boolean isCurrentUser(String username) {
        // Compares the given name with the suffix of the open helper. It is false whenever no
        // database is open.
        if (dbHelper != null && username.equals(dbHelper.dbSuffix))
            return true;
        else
            return false;
    }

    /**
     * Updates the location of the user, if not already the same
     */
    public void saveLocation(String geo, String date, String speed) {
        // Saves the user's location, time and speed as settings keyed by username, and each one is
        // queued for sync.
        String username = "";

        // When location sharing is off, geo becomes empty and date null, so the stored location is
        // overwritten with an empty value instead of the real position. Speed is still written if
        // one is given.
        if (!AppController.getSettingsManager().isLocationShared()) {
            date = null;
            geo = "";
        }

        try {
            username = AppController.getSettingsManager().getSetting("username");
            String settingId = "location." + username;
            String settingDate = "location.date." + username;
            String settingSpeed = "location.speed." + username;

            String lastLocation = getSetting(settingId);
            if (lastLocation == null) lastLocation = "";
            // An unchanged location, including an empty one that is already empty, writes and
            // queues nothing.
            if (lastLocation.equals(geo))
                return;

            // The movement check needs both points to be present. Clearing a stored location,
            // where geo is empty, always reaches putSetting.
            if (lastLocation.length() > 0 && geo.length() > 0) {
                float distance = GeoUtils.distanceBetween(lastLocation, geo);
                // A distance below 20, as returned by GeoUtils.distanceBetween, is ignored. For
                // example, a reading 12 away from the stored point writes nothing.
                if (distance < 20)
                    return;                // ignore small moves
            }
            putSetting(settingId, geo);
            if (date != null)
                putSetting(settingDate, date);
            if (speed != null)
                putSetting(settingSpeed, speed);

        } catch (SQLException e) {
            e.getMessage();
        }
    }

    /**
     * Returns list items for rows that have a geo value, as filtered by the collector against
     * location and radius. Results are cached per table, location, radius and onClick.
     */
    public ArrayList listGeoRecords(String table, String location, String radius,
                                    String onClick, String extras) {
        table = TableSchema.makeTableKey(namespace, table);

        NearbyItemsCollector collector = new NearbyItemsCollector(location, radius, onClick, extras);
        // Without a usable location the collector's empty results are returned without a query and
        // without being cached.
        if (!collector.hasLocation())
            return collector.getResults();

        String cacheKey = ResultCache.buildKey(table, location, radius + ":" + onClick);
        if (cache.contains(cacheKey))
            return cache.get(cacheKey);

        final String[] NEARBY_FIELDS = {"id", "name", "geo", "polygeo", "groupid", "status"};

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();

            // load group color map if available
            collector.colorSource = GroupColorMap.load(database, table, namespace);

            // pick fields based on whether color fields are available
            String[] columns = (collector.colorSource != null) ? NEARBY_FIELDS : new String[] {"id", "name", "geo"};

            String selection = "geo != ''";
            cursor = database.query(table, columns, selection, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    collector.addNearbyWithGeo(cursor);
                } while (cursor.moveToNext());
            }
            ArrayList results = collector.getResults();
            cache.put(cacheKey, results);
            return results;

        } catch (SQLException e) {
            e.getMessage();
            return new ArrayList(0);

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    //////////////////////////////////////////////////////////////
    // Remote requests
    //////////////////////////////////////////////////////////////

    /**
     * Posts a request and displays error message if failing
     */
    public String postRequest(String url, String fieldString, String authString) {
        // Without a network the method reports the error and returns "{}" without sending
        // anything.
        if (!HttpDownloader.isNetworkAvailable()) {
            if (listener != null)
                listener.showMessage(ResourceHelper.getStringSafe(R.string.no_network), MessageType.ERROR);
            return "{}";
        }

        if (listener != null)
            listener.showMessage("Connecting...", MessageType.PROGRESS);

        HttpDownloader downloader = new HttpDownloader();
        int responseCode = downloader.sendRequest(url, authString, fieldString);

        // Passing a null progress message removes the "Connecting..." indicator that was shown
        // before the request.
        if (listener != null)
            listener.showMessage(null, MessageType.PROGRESS);

        // Only HTTP 200 returns the response body. Any other code is shown to the user, and the
        // method returns "{}".
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return downloader.readString();
        } else {
            if (listener != null)
                listener.showMessage("Response Code:" + responseCode, MessageType.ERROR);
            return "{}";
        }
    }

    /**
     * Requests records of a table from the server and returns the response
     */
    public String downloadRecords(String table, String columns, String where) {
        // Asks the server for up to 500 rows of a table, sending the resolved table key, the
        // filter and a column list. It returns the raw response body, "{}" for no network or a
        // non-200 code, and an empty string if the request JSON cannot be built.
        if (!HttpDownloader.isNetworkAvailable()) {
            if (listener != null)
                listener.showMessage(
                        ResourceHelper.getStringSafe(R.string.no_network), MessageType.ERROR);
            return "{}";
        }

        if (listener != null)
            listener.showMessage("Downloading...", MessageType.PROGRESS);

        table = TableSchema.makeTableKey(namespace, table);
        // The request always carries the column list separated by commas, so a list given as a;b
        // is sent as a,b.
        columns = columns.replaceAll(";", ",");
        HttpDownloader downloader = new HttpDownloader();

        JSONObject request = new JSONObject();
        try {
            request.put("table", table);
            request.put("where", where);
            request.put("columns", columns);
            request.put("flag", "2");
            request.put("limit", 500);

        } catch (JSONException e) {
            return "";
        }

        // The request is authorised with the settings manager's token.
        int responseCode = downloader.sendRequest(ServerUrls.getTableUrl(),
                AppController.getSettingsManager().getToken(), request.toString());
        if (listener != null)
            listener.showMessage(null, MessageType.PROGRESS);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            return downloader.readString();

        } else {
            if (listener != null)
                listener.showMessage("Response Code:" + responseCode, MessageType.ERROR);

            return "{}";
        }
    }

    /**
     * Writes nothing locally. It only passes the raw input to the change log's queueRestore for
     * the resolved table.
     */
    public void saveRaw(String table, String input) {
        try {
            table = TableSchema.makeTableKey(namespace, table);
            SQLiteDatabase db = getDatabase();
            changeLog.queueRestore(db, table, input);
        } catch (SQLException e) {
            e.getMessage();
        }
    }

    /**
     * Each space-separated word must match at least one search column, and the filters are joined
     * with AND. For example, "ann smith" with columns {name, email} and baseWhere active=1 gives
     * active=1 AND (name LIKE '%ann%' OR email LIKE '%ann%') AND (name LIKE '%smith%' OR email
     * LIKE '%smith%').
     */
    public String searchTable(String table, String searchTerm, String[] searchColumns,
                              String baseWhere, String required_fields) {
        String ID = "id";
        // The results are always sorted by the first search column with LOCALIZED collation,
        // whatever that column's type.
        String ORDER = searchColumns[0] + "  COLLATE LOCALIZED";
        Cursor cursor = null;

        baseWhere = SqlUtils.toSqlWhere(baseWhere);

        table = TableSchema.makeTableKey(namespace, table);
        try {
            SQLiteDatabase db = getDatabase();
            TableSchema remote = TableSchema.fromDatabase(db, table);

            StringBuilder whereClause = new StringBuilder();
            // When baseWhere normalises to null, the word filters start the clause without a
            // leading AND.
            if (baseWhere != null) whereClause.append(baseWhere);
            String[] searchTerms = searchTerm.split(" ");
            for (String term : searchTerms) {
                if (whereClause.length() > 0)
                    whereClause.append(" AND ");
                String conditions = buildLikeClause(term, searchColumns);
                whereClause.append(conditions);
            }

            // Only the id and the first search column are returned, and LIMIT caps the result at
            // 50 rows.
            String[] COLUMNS = {ID, searchColumns[0]};
            String LIMIT = "50";
            cursor = db.query(table, COLUMNS, whereClause.toString(), null, null, null, ORDER, LIMIT);
            return JsonResponses.fromCursor(cursor, remote);

        } catch (SQLException e) {
            e.getMessage();
            return JsonResponses.EMPTY_LIST;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Hands the action string to the change log's forceSync unchanged.
     */
    public void forceSync(String action) {
        changeLog.forceSync(action);
    }
}
