/*
 * Plain public-field holder for a titled, timestamped url with descriptive strings.
 */
package app.form;

public class HistoryEntry
{
  public String title;
  public long timestamp;

  public String url;
  public String subtitle;
  public String note;
  public String kind;
  public String category;
}
