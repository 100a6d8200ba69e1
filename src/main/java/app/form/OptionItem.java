/*
 * Option record of display strings and a key, with optional attached image bytes, MIME type and
 * file name; built empty or from text and key.
 */
package app.form;

public class OptionItem
{
  public OptionItem(String text, String key)
  {
    this.text = text;
    this.key = key;
  }

  public String text;
  public String label;
  public String value;
  public String icon;
  public String hint;
  public String extra;
  public String key;
  public String color;

  public OptionItem()
  {
  }

  public byte[] imageData;
  public String mimeType;
  public String fileName;

  @Override
  public OptionItem clone()
  {
    OptionItem other = new OptionItem();
    other.label = label;
    other.value = value;
    other.text = text;
    other.key = key;
    other.color = color;
    other.icon = icon;
    other.extra = extra;
    other.hint = hint;

    // Copies share all string fields but start with no image data, MIME type or file name, so a
    // clone never carries the attachment.
    other.imageData = null;
    other.mimeType = null;
    other.fileName = null;
    return other;
  }
}
