/*
 * Runs one background sync round trip: it sends the queued outbox batch and the last build date to
 * the server, then applies the streamed reply to the local database. process builds and sends the
 * request, and on success opens a transaction and hands the reply to SyncResponseParser, which
 * calls back into this class section by section. onSyncComplete commits that transaction and
 * onSyncError rolls it back. The queue methods let other code add outbox entries, while
 * requestSync and forceSync decide when a round starts and what the app shows afterwards.
 */
package app.sync;

import app.account.AppController;
import app.account.ServerUrls;
import app.data.JsonRecord;
import app.data.LocalDataStore;
import app.data.TableSchema;
import rennevan.download.ErrorMessages;
import rennevan.download.HttpDownloader;
import app.form.FormListener;
import app.form.MessageType;
import app.library.AppLoader;
import app.resources.ResourceHelper;
import app.util.BackgroundTask;
import app.util.DateUtils;
import auth.AccountStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rennevan.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class SyncManager extends BackgroundTask implements SyncCallback{
    
    private long startTime;
    private AppLoader appLoader;
    /**
     * Push notification token, shared by all instances and sent with the next request only, then
     * cleared.
     */
    private static String gcmId;

    private SyncFinishedListener callback;

    private LocalDataStore dbHelper;
    /**
     * Open from a successful request until onSyncComplete or onSyncError; all section callbacks
     * write through it.
     */
    private SQLiteDatabase db;

    private TableSchema currentTable;
    private FormListener view;

    private OutboxStore outbox;
    private boolean forced;
    private String forcedAction;

    /**
     * Time before which an unforced sync counts as recent; set 15 minutes ahead after each success
     * and to 0 by resetLastSync.
     */
    private long lastSyncTime;
    /**
     * Set when a library section was applied, so the app state is reset once the sync finishes.
     */
    private boolean pendingReload;


    public SyncManager(LocalDataStore dbHelper, AppLoader appLoader, FormListener view) {
        this.view = view;
        this.dbHelper = dbHelper;
        this.appLoader = appLoader;
        this.outbox = new OutboxStore(dbHelper);
    }

    public static void initGcmId() {
        gcmId = AccountStore.getNotifToken();
    }

    public void queueDelete(SQLiteDatabase db, String tableName, String itemId) {
        JsonRecord item = new JsonRecord();
        item.putString("id", itemId);
        OutboxStore.enqueue(db, "DELETE", tableName, item);
    }

    /**
     * Queues one DELETE per matching local id inside a transaction, so all entries are written
     * together; a null where matches every row.
     */
    public void queueDeleteAll(SQLiteDatabase db, String tableName, String where) {
        db.beginTransaction();
        Cursor cursor = db.query(tableName, new String[]{"id"}, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                queueDelete(db, tableName, cursor.getString(0));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void queuePost(SQLiteDatabase db, String tableName, JsonRecord item) {
        OutboxStore.enqueue(db, "POST", tableName, item);
    }

    public void queueRestore(SQLiteDatabase db, String tableName, String recordId) {
        JsonRecord item = new JsonRecord();
        item.putString("id", recordId);
        OutboxStore.enqueue(db, "RESTORE", tableName, item);
    }

    public void queueUpdateWhere(SQLiteDatabase db, String tableName, JsonRecord updates, String where) {
        db.beginTransaction();
        Cursor cursor = db.query(tableName, new String[]{"id"}, where, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // The same record is reused for every row; only its id changes, and each enqueue
                // serializes it at that moment, so every entry carries its own id.
                updates.putString("id", cursor.getString(0));
                OutboxStore.enqueue(db, "UPDATE", tableName, updates);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public void queueUpdate(SQLiteDatabase db, String tableName, String itemId, String column, String value) {
        JsonRecord item = new JsonRecord();
        item.putString("id", itemId);
        item.putString(column, value);
        // During a running sync a fresh id is used, because a replace on the fixed key could
        // overwrite an entry already taken into the batch, which removePending then deletes
        // together with the newer value.
        if (super.isRunning()) {
            OutboxStore.enqueue(db, "UPDATE", tableName, item);
        } else {
            // Keyed by table, item and column so a newer update of the same field replaces the queued one
            String id = tableName + ":" + itemId + ":" + column;
            OutboxStore.enqueueWithId(db, "UPDATE", tableName, item, id);
        }
    }

    public void resetLastSync() {
        lastSyncTime = 0;
    }

    public int pendingCount() {
        return outbox.pendingCount();
    }

    /**
     * Skipped when not logged in; otherwise it starts regardless of timing or network, and
     * completion navigates to forcedAction or home.
     */
    public void forceSync(String androidAction) {
        if (!AppController.getInstance().isLoggedIn()) return;
        forced = true;
        forcedAction = androidAction;
        initGcmId();
        start(null);
    }

    public void requestSync(boolean userInitiated, SyncFinishedListener callback) {
        boolean started = false;
        // A round starts only when none is running and a token exists, and then only if the user
        // asked, the 15-minute window has passed or the outbox holds entries.
        if (!super.isRunning() && canSync(userInitiated)) {
            boolean syncExpired = lastSyncTime < DateUtils.currentTimeMillis();
            if (userInitiated || syncExpired || !outbox.isEmpty()) {
                forcedAction = null;
                forced = false;
                started = this.start(callback);
            }
        }
        // The callback fires even when nothing starts, so callers always get a finish signal.
        if (!started && callback != null) {
            callback.onSyncFinished();
        }
    }

    /**
     * A token is always required; the network check applies only to automatic requests.
     */
    private static boolean canSync(boolean userRequested) {
        if (AppController.getSettingsManager().getToken() == null) {
            return false;
        }
        if (userRequested) {
            return true;
        }
        return HttpDownloader.isNetworkAvailable();
    }

    @Override
    public void process(Object data) {
        callback = (SyncFinishedListener) data;
        startTime = DateUtils.currentTimeMillis();
        HttpDownloader downloader;
        long lastBuildDate;
        StringBuilder requestBuilder;
        lastBuildDate = AppController.getSettingsManager().getLongSetting("LastBuildDate", 0);
        // The loading indicator is shown only for unforced syncs after the first successful one.
        if (!forced && lastSyncTime > 0) {
            view.onLoadingChanged(true);
        }

        String pendingItems = null;
        try {
            pendingItems = outbox.loadPending();
        } catch (SQLiteBlobTooBigException ex) {
            outbox.clear();
        }
        requestBuilder = new StringBuilder();
        requestBuilder.append("{");
        // The body looks like {"lastBuildDate":N,"gcmid":"...","items":[...]}, with gcmid and
        // items left out when absent.
        requestBuilder.append("\"lastBuildDate\":" + lastBuildDate);
        if (gcmId != null) {
            requestBuilder.append(",\"gcmid\":" + JSONObject.quote(gcmId));
            gcmId = null;
        }
        if (pendingItems != null) {
            requestBuilder.append(",\"items\":" + pendingItems);
        }
        requestBuilder.append("}");

        final String url = ServerUrls.getSyncUrl();
        String token = AppController.getSettingsManager().getToken();
        downloader = new HttpDownloader();
        // Three-minute read timeout, since the reply streams the whole change set.
        downloader.readTimeout = 180000;
        int code = downloader.sendRequest(url, token, requestBuilder.toString());
        if (code == HttpURLConnection.HTTP_OK) {
            // The sent batch is deleted as soon as the server accepts it, before the reply is
            // applied.
            outbox.removePending();
            currentTable = null;
            pendingReload = false;
            db = dbHelper.getDatabase();
            // This transaction stays open across the parser callbacks and is ended in
            // onSyncComplete or onSyncError.
            db.beginTransaction();
            if (forced) {
                appLoader.syncLibraries(db, false);
            }
            SyncResponseParser parser = new SyncResponseParser(this);
            parser.parse(downloader.openStream());
        } else {
            showError(code);
            if (callback != null) callback.onSyncFinished();
        }
    }

    @Override
    public void onSectionStart(String title, String createSql) {
        // Server names use dots, so after normalizePackage a name such as "sales.order" becomes
        // the local table "sales_order".
        String tableName = tableName(title);
        if (createSql != null) {
            TableSchema schema = new TableSchema(tableName, createSql);
            dbHelper.createOrUpgradeTable(db, schema);
        }
        // Called once for the title and again if a description follows; the second call creates or
        // upgrades the table from its SQL before the schema is read back.
        currentTable = TableSchema.fromDatabase(db, tableName);
    }

    @Override
    public void onDeleted(ArrayList<String> ids) {
        TableSchema table = currentTable;
        // Deletions for a section without a known table are dropped.
        if (table != null) {
            for (int i = 0; i < ids.size(); i++) {
                db.delete(table.tableName, "id=?", new String[]{ids.get(i)});
            }
        }
    }

    @Override
    public SQLiteStatement prepareInsert(ArrayList<String> columns) {
        TableSchema table = currentTable;
        if (table != null) {
            String sql = table.buildInsertSql(columns, false);
            return db.compileStatement(sql);
        } else {
            // Clearing the columns makes insertRow bind nothing and, with a null statement, skip
            // every row of this section.
            columns.clear();
            return null;
        }
    }

    @Override
    public void onSectionEnd() {

        TableSchema table = currentTable;
        
        if (table == null) {
            return;
        }
        dbHelper.invalidateCache(table.tableName);
        if ("system_library".equals(table.tableName)) {
            boolean useLocalFallback = forced;
            appLoader.syncLibraries(db, useLocalFallback);
            pendingReload = true;
            // Commit the library update and continue the sync in a new transaction
            db.setTransactionSuccessful();
            db.endTransaction();
            // A new transaction is needed because the remaining callbacks and onSyncComplete
            // expect db to hold an open one.
            db = dbHelper.getDatabase();
            db.beginTransaction();
        }
        currentTable = null;
    }

    @Override
    public void onProgress(int percent) {
        if (forced) {
            view.showMessage(ResourceHelper.getStringSafe(R.string.syncing) + " " + percent + "%", MessageType.PROGRESS);
        }
    }

    @Override
    public void onSyncComplete(long lastBuildDate, boolean dataChanged, String action) {

        // Commits everything since the last library commit; without this the changes would roll
        // back when the transaction ends.
        db.setTransactionSuccessful();
        db.endTransaction();
        db = null;
        AppController.getSettingsManager().putSetting("LastBuildDate", String.valueOf(lastBuildDate));
        // Within the next 15 minutes, an automatic request starts only if items are queued; forced
        // and user-requested syncs are not held back.
        lastSyncTime = DateUtils.minutesFromNow(15);

        view.onLoadingChanged(false);
        view.showMessage(null, MessageType.PROGRESS);
        view.showMessage(null, MessageType.TOOLBAR);

        if (pendingReload) {
            AppController.getInstance().resetState();
        }
        // A caller's callback takes precedence over any navigation; forced syncs open the given
        // action or the home page.
        if (callback != null) {
            callback.onSyncFinished();
            callback = null;
        } else {
            int pending;
            if (forcedAction != null && forcedAction.length() > 0) {
                AppController.getInstance().openScriptPage(forcedAction);
            } else if (forced) {
                AppController.getInstance().showHome();
            } else {
                if ("CHANGEPASSWORD".equals(action) && outbox.isEmpty()) {
                    AppController.getInstance().showChangePassword();
                }
                pending = pendingCount();
                // Entries still in the outbox, whether queued during the sync or left beyond the
                // 100-item batch, also count as changed data, so the top page is reopened.
                if (pending > 0) {
                    dataChanged = true;
                }
                if (dataChanged && !view.canGoBack()) {
                    AppController.getInstance().reopenTopPage();
                }
            }
        }
        pendingReload = false;
        forcedAction = null;
    }

    @Override
    public void onSyncError(String error) {

        if (db != null) {
            // Ending without setTransactionSuccessful rolls back all changes since the last
            // commit, while a library section already committed in onSectionEnd stays.
            db.endTransaction();
            db = null;
        }
        if (view != null) {
            view.onLoadingChanged(false);
            view.showMessage(error, MessageType.ERROR);
        }
        if (callback != null) {
            callback.onSyncFinished();
            callback = null;
        }
    }

    private void showError(int errorCode) {
        view.onLoadingChanged(false);

        int pending = pendingCount();
        String errorMessage;

        // Toolbar text shows the pending count first, e.g. "3 " followed by the sync_pending
        // string, then the offline notice, and otherwise clears the toolbar.
        if (pending > 0) {
            errorMessage = pending + " " + ResourceHelper.getStringSafe(R.string.sync_pending);
        } else if (!HttpDownloader.isNetworkAvailable()) {
            errorMessage = ResourceHelper.getStringSafe(R.string.sync_offline);
        } else {
            errorMessage = null;
        }

        view.showMessage(errorMessage, MessageType.TOOLBAR);

        switch (errorCode) {
            case HttpDownloader.NO_CONNECTION: {
                break;
            }
            // A forbidden reply logs the user out, no connection leaves only the toolbar text, and
            // any other code also shows an error message.
            case HttpURLConnection.HTTP_FORBIDDEN: {
                AppController.getInstance().logout();
                break;
            }
            default: {
                errorMessage = ErrorMessages.messageForCode(errorCode);
                view.showMessage(errorMessage, MessageType.ERROR);
                break;
            }
        }
    }

    private static String tableName(String name) {
        name = ServerUrls.normalizePackage(name);
        return name.replace(".", "_").toLowerCase();
    }
}
