/*
 * Gives scripts direct access to the local data store. Read calls turn arguments flagged by
 * ScriptHost.isNullOrUndefined into Java null and split semicolon-separated lists into arrays.
 * They return the store's string result unchanged. Write calls pass every argument through
 * untouched. The class keeps no state beyond the LocalDataStore it was built with.
 */
package rennevan.core.scripting;

import app.account.AppController;
import app.data.LocalDataStore;

import android.webkit.JavascriptInterface;

class JSQuery {
  private LocalDataStore mDatabase;

  public JSQuery(LocalDataStore database) {
    this.mDatabase = database;
  }

  @JavascriptInterface
  public String search(String tableCond, String icon, String text, String where, String orderBy) {
    // "name;city" becomes {"name", "city"}. Only a Java null skips the split, because text is not
    // checked with isNullOrUndefined.
    String[] fields = text != null ? text.split(";") : null;
    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;
    return  mDatabase.searchTable(tableCond, icon, fields, whereValue, orderBy);
  }

  @JavascriptInterface
  public int count(String table, String where) {
    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;
    return mDatabase.countRecords(table, whereValue);
  }

  @JavascriptInterface
  public String countGroup(String table, String group, String where) {
    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;
    return  mDatabase.countByColumn(table, group, whereValue);
  }

  @JavascriptInterface
  public String ids(String table, String where) {
    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;
    return mDatabase.listIds(table, whereValue);
  }


  @JavascriptInterface
  public String json(String tableCond, String where) {
    // Delegates with no field list, so the three-argument form handles both cases.
    return json(tableCond, where, null);
  }

  @JavascriptInterface
  public String json(String tableCond, String where, String fields) {
    String fieldsValue = ScriptHost.isNullOrUndefined(fields) ? null: fields;
    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;
    return mDatabase.postRequest(tableCond, whereValue, fieldsValue);
  }

  @JavascriptInterface
  public String select(String table, String columns, String where, String limit) {

    // columns is cleared first so that a flagged value gives a null array rather than a one-item
    // array. For example, "id;name" gives {"id", "name"}.
    if (ScriptHost.isNullOrUndefined(columns)) columns = null;

    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;
    String limitValue = ScriptHost.isNullOrUndefined(limit) ? null: limit;
    String[] columnList = columns != null ? columns.split(";") : null;

    String result = mDatabase.queryTable(table, columnList, whereValue, limitValue);

    return result;
  }

  @JavascriptInterface
  public String selectFormat(String table, String columns, String where, String limit) {

    if (ScriptHost.isNullOrUndefined(columns)) columns = null;

    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;
    String limitValue = ScriptHost.isNullOrUndefined(limit) ? null: limit;
    String[] columnList = columns != null ? columns.split(";") : null;

    // Argument handling matches select exactly; only the store call differs.
    String result = mDatabase.queryColumns(table, columnList, whereValue, limitValue);

    return result;
  }

  @JavascriptInterface
  public String selectNearest(String tableCond, String max, String offset, String where) {
    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;
    // max and offset pass through unchecked; only where is normalized.
    return  mDatabase.queryNearest(tableCond, max, offset, whereValue);
  }

  @JavascriptInterface
  public String selectDistinct(String table, String columns, String where) {

    String columnValue = ScriptHost.isNullOrUndefined(columns) ? null: columns;
    String whereValue = ScriptHost.isNullOrUndefined(where) ? null: where;

    String result = mDatabase.queryDistinct(table, columnValue, whereValue);
    return result;
  }

  @JavascriptInterface
  public String selectId(String table, String id) {
    // Neither table nor id is normalized here.
    return mDatabase.getRecord(table, id);
  }

  @JavascriptInterface
  public String selectArchived(String tableName, String where, String dbName) {
    // Unlike the other reads, where is passed on without normalization.
    return mDatabase.downloadRecords(tableName, where, dbName);
  }

  @JavascriptInterface
  public String optionsNearby(String options, String cols, String location, String radius) {
    String colsValue = null;
    if( ! ScriptHost.isNullOrUndefined(cols) ) {
      colsValue = cols;
    }

    String locValue = ScriptHost.isNullOrUndefined(location) ? null: location;
    // With no location argument, the saved "location" setting is used. If that is also absent, ""
    // is returned without querying the store.
    if (ScriptHost.isNullOrUndefined(location)) {
      locValue = AppController.getSettingsManager().getSetting("location");
      if (locValue == null) {
        return "";
      }
    }

    // A flagged radius defaults to the string "5000"; any other value passes through as given.
    String radiusValue = ScriptHost.isNullOrUndefined(radius) ? "5000" : radius;
    return mDatabase.queryGeoJson(options, colsValue, locValue, radiusValue);
  }

  @JavascriptInterface
  public String options(String options, String timestamp) {
    String timeValue =ScriptHost.isNullOrUndefined(timestamp) ? null: timestamp;
    // Only timestamp is normalized; options reaches listUsers as given.
    return mDatabase.listUsers(options, timeValue);
  }

  @JavascriptInterface
  public void update(String table, String where, String fields) {
    // The write calls from here on normalize nothing, so a flagged where or fields string reaches
    // the store as given.
    mDatabase.updateRecords(table, where, fields);
  }

  @JavascriptInterface
  public void updateId(String table, String id, String key, String value) {
    mDatabase.updateField(table, id, key, value);
  }

  @JavascriptInterface
  public String insert(String table, String json) {
    // Returns whatever insertRecord returns, unchanged.
    return mDatabase.insertRecord(table, json);
  }

  @JavascriptInterface
  public void deleteWhere(String table, String where) {
    mDatabase.deleteWhere(table, where);
  }

  @JavascriptInterface
  public void deleteId(String table, String id) {
    mDatabase.deleteRecord(table, id);
  }

  @JavascriptInterface
  public void restoreId(String table, String json) {
    // Restoring a record goes through saveRaw with the JSON exactly as given.
    mDatabase.saveRaw(table, json);
  }

}
