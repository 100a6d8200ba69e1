/*
 * Collects a toolbar description from script calls into a FormConfig: title, color, style flags,
 * next/previous scripts, and buttons and tabs as MenuAction entries. The shorter addButton and
 * addTab overloads pass null for the missing script and uid. Nothing is sent from here, and
 * resetModel starts a fresh config.
 */
package rennevan.core.scripting;

import app.account.PageState;
import app.form.FormConfig;
import app.form.MenuAction;

import android.webkit.JavascriptInterface;

class JSToolbar {
  public FormConfig mModel;
  private ScriptHost mJsEngine;

  public JSToolbar(ScriptHost jsEngine) {
    this.mJsEngine = jsEngine;
    resetModel();
  }

  void resetModel() {
    mModel = new FormConfig();
  }

  @JavascriptInterface
  public void setColor(String colorValue) {
    mModel.accentColor = colorValue;
  }

  @JavascriptInterface
  public void setStyle(String style) {
    mModel.parseFlags(style);
  }

  @JavascriptInterface
  public void setNextPrevious(String nextScript, String previousScript) {
    // The previous script is stored in subtitle and the next one in footer, so code reading
    // FormConfig must use that mapping.
    mModel.subtitle = previousScript;
    mModel.footer = nextScript;
  }

  @JavascriptInterface
  public void setTitle(String value) {
    mModel.name = value;
  }

  @JavascriptInterface
  public void addButton(String iconLabel) {
    addButton(iconLabel, null, null);
  }

  @JavascriptInterface
  public void addButton(String iconLabel, String  javascript) {
    addButton(iconLabel, javascript, null);
  }

  @JavascriptInterface
  public void addButton(String iconLabel, String  javascript, String uid) {
    MenuAction action = new MenuAction(iconLabel, javascript, uid);
    // Buttons and tabs go to separate lists and keep the order in which they were added.
    mModel.primaryItems.add(action);
  }

  @JavascriptInterface
  public void addTab(String iconLabel) {
    addTab(iconLabel, null, null);
  }

  @JavascriptInterface
  public void addTab(String iconLabel, String  javascript) {
    addTab(iconLabel, javascript, null);
  }

  @JavascriptInterface
  public void addTab(String iconLabel, String javascript, String uid) {
    // While "home()" is pending, addTab("Home", "home()") adds a tab with a null script, because
    // the matching script is dropped.
    PageState state = mJsEngine.getPendingRequest();
    // the tab of the pending request gets no action
    if (state != null && state.function.equals(javascript)) javascript = null;
    MenuAction action = new MenuAction(iconLabel, javascript, uid);
    mModel.secondaryItems.add(action);
  }
}
