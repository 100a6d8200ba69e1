/*
 * Puts one page on screen for a script. Each show method replaces the PageModel content with a
 * URL, HTML, UI content or an image, each tagged with its own kind code, and then calls
 * ScriptHost.sendWebRequest right away.
 */
package rennevan.core.scripting;

import app.form.PageModel;

import android.webkit.JavascriptInterface;

class JSWebView {
  public PageModel mModel;
  private ScriptHost mEngine;

  public JSWebView(ScriptHost jsEngine) {
    this.mEngine = jsEngine;
    resetModel();
  }

  public void resetModel() {
    mModel = new PageModel();
  }

  @JavascriptInterface
  public void show(String url) {
    // Only showHtml passes a base URL and only showImage passes a description; the other methods
    // leave both null.
    mModel.setContent((short) 1, null, url, null);
    mEngine.sendWebRequest(); // commit page to screen
  }

  @JavascriptInterface
  public void showUi(String content) {
    mModel.setContent((short) 3, null, content, null);
    mEngine.sendWebRequest(); // commit page to screen
  }

  @JavascriptInterface
  public void showHtml(String html) {
    showHtml(html, null);
  }

  @JavascriptInterface
  public void showHtml(String html, String baseUrl) {
    mModel.setContent((short) 0, baseUrl, html, null);
    mEngine.sendWebRequest(); // commit page to screen
  }

  @JavascriptInterface
  public void showImage(String url) {
    showImage(url, null);
  }

  @JavascriptInterface
  public void showImage(String url, String description) {
    mModel.setContent((short) 2, null, url, description);
    mEngine.sendWebRequest(); // commit page to screen
  }

}
