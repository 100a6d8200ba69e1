package app.form;

import java.util.ArrayList;

/** Chart title, data lists and chart type */
public class ChartSettings
{
  public ChartSettings()
  {
    chartType = 1;
     values = new ArrayList();
     names = new ArrayList();
     colors = new ArrayList();
     tokens = new ArrayList();
  }

  public String chartTitle;

  public ArrayList<String[]> values;
  public ArrayList<String[]> names;
  public ArrayList<String> colors;
  public ArrayList<String> tokens;

  public short chartType;

  /** Add the tokens of a ';' separated string */
  public void addTokens(String string)
  {
    // String.split drops trailing empty tokens, so "a;b;" adds two tokens, while "a;;b" keeps the
    // empty middle one.
    String[] words = string.split(";");
    for (int i = 0; i < words.length; i++)
    {
      tokens.add(words[i]);
    }
  }

  /** Set the chartType field from the chart type name, bar when unknown */
  public void setChartType(String string)
  {
    // Every unmatched name, including null, ends at chartType 1, the same as "bar"; "pie" and
    // "donut" share 0.
    if ("bar".equals(string))
    {
      chartType = 1;
      return;
    }
    if ("horizontalbar".equals(string))
    {
      chartType = 3;
      return;
    }
    if ("horizontalstackbar".equals(string))
    {
      chartType = 5;
      return;
    }
    if ("stackbar".equals(string))
    {
      chartType = 2;
      return;
    }
    if ("pie".equals(string) || "donut".equals(string))
    {
      chartType = 0;
      return;
    }
    if ("line".equals(string))
    {
      chartType = 4;
      return;
    }
    chartType = 1;
  }
}
