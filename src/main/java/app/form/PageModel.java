/*
 * Plain holder for what a web page shows; setContent fills every field in one call.
 */
package app.form;

/** Web page model: the kind of page and what it shows */
public class PageModel
{
  /** 0 html, 1 url, 2 image, 3 ui html */
  public short kind;

  /** The html, or the url of the page or image */
  public String content;

  /** The header shown above the html */
  public String header;

  /** The command run when the image is tapped */
  public String description;

  /**
   * All four fields are replaced together, so a null argument clears that field rather than
   * keeping its old value.
   */
  public void setContent(short kind, String header, String content, String description)
  {
    this.kind = kind;
    this.header = header;
    this.content = content;
    this.description = description;
  }
}
