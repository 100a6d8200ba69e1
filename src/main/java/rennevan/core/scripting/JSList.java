/*
 * Lets scripts build a list screen. Item rows, parsed from JSON or read from local database
 * queries, are appended to a FormData model, and further calls set the callback, empty text,
 * scroll offset and style on it. show() then sets the layout and asks ScriptHost to send the list.
 * Items from several bind calls build up in the same model until resetModel replaces it.
 */
package rennevan.core.scripting;

import app.account.ActivityBridge;
import app.data.LocalDataStore;
import app.form.FormData;
import app.form.FormField;
import app.response.JsonResponses;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;

class JSList {
  private LocalDataStore mDatabase;
  private ActivityBridge mRendering;
  /**
   * resetModel assigns a new instance rather than clearing this one.
   */
  public FormData mModel;
  private ScriptHost mJsEngine;


  public JSList(ScriptHost jsEngine, LocalDataStore database, ActivityBridge rendering) {
    this.mJsEngine = jsEngine;
    this.mDatabase = database;
    this.mRendering = rendering;
    // Starts with an empty model, so the bind calls never meet a null model.
    resetModel();
  }

  public void resetModel () {
    mModel = new FormData();
  }


  @JavascriptInterface
  public void addItems(String rows) {
    ArrayList<FormField> list = JsonResponses.parseItems(rows);
    mModel.addItems(list);
  }

  @JavascriptInterface
  public void bindItemSubtitles(String tableCond, String where, String name, String subtitle, String image) {
    bindItemSubtitles(tableCond, where, name, subtitle, image, null);
  }

  @JavascriptInterface
  public void bindItemSubtitles(String tableCond, String where, String name, String subtitle, String image, String avatar) {
    // Name, subtitle and avatar become null when ScriptHost.isNullOrUndefined flags them, but
    // image is passed on as given.
    String fieldName = ScriptHost.isNullOrUndefined(name) ? null : name;
    String fieldSubtitle = ScriptHost.isNullOrUndefined(subtitle) ? null : subtitle;
    String fieldAvatar = ScriptHost.isNullOrUndefined(avatar) ? null : avatar;

    ArrayList<FormField> items =  mDatabase.listWithGroups(tableCond, where, fieldName, fieldSubtitle, image, fieldAvatar);
    mModel.addItems(items);
  }

  @JavascriptInterface
  public void bindItems(String tableCond, String where, String icon, String text) {
    bindItems(tableCond, where, icon, text, null);
  }

  @JavascriptInterface
  public void bindItems(String tableCond, String where, String icon, String text, String group) {
    // text is not checked here and reaches listRecords as given.
    String iconValue = ScriptHost.isNullOrUndefined(icon) ? null : icon;
    String groupField = ScriptHost.isNullOrUndefined(group) ? null : group;

    ArrayList<FormField> items =  mDatabase.listRecords(tableCond, where, iconValue, text, groupField);
    mModel.addItems(items);
  }

  @JavascriptInterface
  public void bindNearbyItems(String tableCond, String location, String afterId, String beforeId, String icon) {
    // None of these arguments is normalized before the query.
    ArrayList<FormField> items =  mDatabase.listGeoRecords(tableCond, location, afterId, beforeId, icon);
    mModel.addItems(items);
  }

  @JavascriptInterface
  public void newItem(String name) {
    // Builds a single field and hands it straight to the ActivityBridge instead of adding it to
    // mModel, so it does not wait for show().
    FormField field = FormField.createField((short) 1, "", "", "", name);
    mRendering.onItemChanged(field);
  }

  @JavascriptInterface
  public String getValue(String key) {
    return mRendering.getValue(key);
  }

  @JavascriptInterface
  public void setValue(String table, String listtype, String key) {
    // A flagged key becomes null before it reaches the bridge.
    if (ScriptHost.isNullOrUndefined(key)) key = null;
    mRendering.setValue(table, listtype, key);
  }

  @JavascriptInterface
  public void setCallback(String cbName) {
    mModel.callback = cbName;
  }

  @JavascriptInterface
  public void setEmpty(String emptyText) {
    // The empty-list text is kept in the model's title field.
    mModel.title = emptyText;
  }

  @JavascriptInterface
  public void setScrollOffset(int offset) {
    mModel.scrollPosition = offset;
  }

  @JavascriptInterface
  public void setStyle(String styleName) {
    mModel.setGroupOrMandatory(styleName);
  }

  @JavascriptInterface
  public void show() {
    show(null);
  }

  @JavascriptInterface
  public void show(String cbTitle) {
    // cbTitle is null when it comes from the no-argument overload. The layout is set before the
    // request is sent.
    mModel.setLayout(cbTitle);
    mJsEngine.sendListRequest();
  }

}
