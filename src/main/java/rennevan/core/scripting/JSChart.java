/*
 * JavaScript bridge that builds a chart model. Scripts reset it with init, add rows, columns,
 * colors and tokens, then call show. show sets the chart type and calls sendToolbarRequest on the
 * ScriptHost. Every call changes the one ChartSettings held in table.
 */
package rennevan.core.scripting;

import app.form.ChartSettings;

import android.webkit.JavascriptInterface;

class JSChart {
  /**
   * Public, and replaced by resetModel, so anyone holding an older reference keeps the old data.
   */
  public ChartSettings table;
  private ScriptHost engine;

  public JSChart(ScriptHost engine) {
    this.engine = engine;
    resetModel();
  }

  public void resetModel() {
    table = new ChartSettings();
  }

  @JavascriptInterface
  public void addRow(String key, String value) {
    // JavaScript callers pick the overload by the number of arguments; the shorter forms fill the
    // rest with null.
    addRow(key, value, null, null, null);
  }
  @JavascriptInterface
  public void addRow(String key, String value, String color) {
    addRow(key, value, color, null, null);
  }
  @JavascriptInterface
  public void addRow(String key, String value, String color, String unit) {
    addRow(key, value, color, unit, null);
  }
  @JavascriptInterface
  public void addRow(String key, String value, String color, String unit, String token) {
    // Each row is a five-element array with a fixed order: key, value, color, unit, token.
    String[] item = new String[] {key, value, color, unit, token};
    table.values.add(item);
  }

  @JavascriptInterface
  public void addColumn(String label) {
    // A column added without a type gets "" rather than null.
    addColumn(label, "");
  }
  @JavascriptInterface
  public void addColumn(String label, String type) {
    String[] item = new String[] {label, type};
    table.names.add(item);
  }
  @JavascriptInterface
  public void setColors(String colors) {
    table.addTokens(colors);
  }
  @JavascriptInterface
  public void setTitle(String title) {
    table.chartTitle = title;
  }

  @JavascriptInterface
  public void setStyle(String url) {
  }

  @JavascriptInterface
  public void init() {
    // Works like resetModel: starts an empty model and drops all earlier rows, columns and
    // settings.
    resetModel();
  }

  @JavascriptInterface
  public void addRowClick(String color) {
    addRowClick(color, "");
  }

  @JavascriptInterface
  public void addRowClick(String color, String token) {
    // A null or empty color or token is skipped, so the two lists can grow by different amounts.
    if (color != null && color.length() > 0) {
      table.colors.add(color);
    }
    if (token != null && token.length() > 0) {
      table.tokens.add(token);
    }
  }

  @JavascriptInterface
  public void show(String type) {
    table.setChartType(type);
    engine.sendToolbarRequest();
  }

}
