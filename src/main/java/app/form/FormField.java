/*
 * Models one form line: a display type, an input kind, key, label, value, onClick and a string map
 * of extras such as icon, options, unit and img. Static factories and fromJson build lines per
 * kind, and setValue must run after the input kind is set because it derives the display type,
 * icon and unit from that kind. getDisplayValue, isValueEmpty and getTitleWithUnit then read the
 * value according to the same kind. The extras map is created only when parseExtras or putExtra
 * first needs it.
 */
package app.form;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import com.rennevan.R;

import app.format.CurrencyFormatter;
import app.format.DateFormatter;
import app.format.DurationValue;
import app.format.PhoneFormatter;
import app.format.TextFormatter;
import app.resources.ResourceHelper;
import app.util.DeviceUtils;
import app.util.NumberUtils;
import app.util.OptionStrings;
import app.util.SelectOption;
import app.util.Strings;

public class FormField
{
  /**
   * Value "1"/"0" and the checked/unchecked icon are set together; toggle keeps them in step
   * afterwards.
   */
  public static FormField createCheckbox(String name, String label, boolean checked, String onclick)
  {
    FormField line = new FormField();
    line.type = 1;
    line.key = name;
    line.label = label;
    line.onClick = onclick;
    line.inputKind = 12;
    line.value = checked ? "1" : "0";
    line.putExtra("icon", checked ? "checked" : "unchecked");
    return line;
  }

  public static FormField createGeo(String name, String label, String value, String onclick, String options)
  {
    FormField line = createTextField(name, label, value, onclick, "geo");
    line.putExtra("options", options);
    return line;
  }

  public static FormField createHeader(String name, String label, String value, String onclick)
  {
    FormField line = new FormField();
    line.key = name;
    line.onClick = onclick;
    line.label = label;
    line.value = value;
    line.type = 100;
    return line;
  }

  /** Two columns line */
  public static FormField createField(short type, String label, String value, String onClick, String extras)
  {
    FormField line = new FormField();
    line.type = type;
    line.label = label;
    line.value = value;
    line.onClick = onClick;
    // inputKind stays 0 here, so later setValue calls on this line leave it unchanged.
    line.extras = line.parseExtras(extras);
    return line;
  }

  public static FormField createImage(String image, String onclick, String extras)
  {
    FormField line = new FormField();
    line.type = 5;
    line.onClick = onclick;
    line.extras = line.parseExtras(extras);
    // Set after parsing, so this image replaces any img given in the extras string.
    line.putExtra("img", image);
    return line;
  }

  /** Toggle used for Y/N type of fields */
  public static FormField createYesNo(String name, String label, String value, String onclick, String options)
  {
    // The value is stored directly rather than through setValue, so no icon is added.
    FormField line = new FormField();
    line.type = 10;
    line.key = name;
    line.label = label;
    line.onClick = onclick;
    line.inputKind = 35;
    line.value = value;
    line.putExtra("options", options);
    return line;
  }

  /** Return optional image */
  public String getImage()
  {
    return extras == null ? null : (String) extras.get("img");
  }

  /**
   * Display type; values used here are 1, 5, 8, 10, 99 and 100.
   */
  public short type;
  public String key;
  /** Main text */
  public String label;
  /** The input type */
  public short inputKind;
  public String value; // used by editable types
  /**
   * Maps String to String; null until parseExtras or putExtra creates it.
   */
  public HashMap extras;

  public String onClick;

  public FormField()
  {
  }

  public String getCount()
  {
    if (extras == null)
      return null;
    // "count" wins when both extras are present.
    String count = (String) extras.get("count");
    if (count == null)
      count = (String) extras.get("number");
    return count;
  }

  /**
   * label, value and onClick must be non-null, as they are split before the try. Example: label
   * "In|Out" and value "3|5" give fields In/3 and Out/5, and each extra is split the same way. If
   * any part has fewer than two pieces, the exception is swallowed and copying stops there,
   * leaving the remaining fields of the results null.
   */
  public static FormField[] splitPair(FormField orig)
  {
    String[] left = orig.label.split("\\|");
    String[] right = orig.value.split("\\|");
    String[] lineTokens = orig.onClick.split("\\|");
    FormField res[] = new FormField[]
    { new FormField(), new FormField() };

    try
    {
      res[0].label = left[0];
      res[0].value = right[0];
      res[0].onClick = lineTokens[0];
      res[0].extras = new HashMap();

      res[1].label = left[1];
      res[1].value = right[1];
      res[1].onClick = lineTokens[1];
      res[1].extras = new HashMap();

      for (String key : (Set<String>) orig.extras.keySet())
      {
        String param = (String) orig.extras.get(key);
        String[] subTokens = param.split("\\|");
        res[0].extras.put(key, subTokens[0]);
        res[1].extras.put(key, subTokens[1]);
      }
    }
    catch (Exception ex)
    {
    }
    return res;
  }

  /** Build a field from its JSON description */
  public static FormField fromJson(JSONObject json)
  {
    // Without editStyle the line is display-only, built from type and style, and type 5 treats
    // value as the image. Otherwise editStyle picks the factory, and unknown styles go to
    // createTextField as a kind that parseKind maps to plain text.
    String editStyle = json.optString("editStyle", null);
    String id = json.optString("id", null);
    String onclick = json.optString("onclick", null);
    String label = json.optString("label", null);
    String value = json.optString("value", null);
    if (editStyle == null)
    {
      String style = json.optString("style", null);
      short type = (short) json.optInt("type", 0);
      if (type == 5)
        return createImage(value, onclick, style);
      return createField(type, label, value, onclick, style);
    }
    String options = json.optString("options", null);
    String onNew = json.optString("onnew", null);
    switch (editStyle)
    {
      case "inline":
        return createHeader(id, label, value, onclick);
      case "toggle":
        return createYesNo(id, label, value, onclick, options);
      case "combobox":
        return createOptions(id, label, value, onclick, options, onNew);
      case "barcode":
      {
        FormField line = createTextField(id, label, value, onclick, "barcode");
        line.putExtra("options", options);
        return line;
      }
      case "geo":
        return createGeo(id, label, value, onclick, options);
      case "comboboxmulti":
        return createMultiOptions(id, label, value, onclick, options, onNew);
      case "checkbox":
        // Only the exact value "1" counts as checked.
        return createCheckbox(id, label, "1".equals(value), onclick);
      default:
        return createTextField(id, label, value, onclick, editStyle);
    }
  }

  public static FormField createOptions(String name, String label, String value, String onclick, String options, String newCommand)
  {
    FormField line = new FormField();
    line.key = name;
    line.onClick = onclick;
    // Set before setValue so setValue takes its editable path with icon handling.
    line.inputKind = 10;
    line.label = label;
    line.putExtra("options", options);
    if (newCommand != null)
      line.putExtra("onnew", newCommand);
    line.setValue(value);
    return line;
  }

  /** Multiple selection list */
  public static FormField createMultiOptions(String name, String label, String value, String onclick, String options, String newCommand)
  {
    FormField line = createOptions(name, label, value, onclick, options, newCommand);
    // Switching to 11 after setValue ran as 10 changes no result, because setValue treats both
    // kinds alike.
    line.inputKind = 11;
    return line;
  }

  public static FormField createTextField(String name, String label, String value, String onclick, String kind)
  {
    FormField line = new FormField();
    line.key = name;
    line.onClick = onclick;
    line.label = label;
    // Kind must come before setValue, which branches on it and may strip a unit from the label.
    line.setKind(kind);
    line.setValue(value);
    return line;
  }

  public static FormField createSeparator()
  {
    FormField line = new FormField();
    line.type = 99;
    return line;
  }

  /**
   * Example: "numeric:2" gives kind numeric and digit extra "2"; a string with three parts stays
   * whole and falls back to text. input must be non-null, since a switch on a null string throws
   * NullPointerException.
   */
  public void setKind(String input)
  {
    // A "kind:digits" input also sets the digit extra
    if (input != null)
    {
      String[] tokens = input.split(":");
      if (tokens.length == 2)
      {
        input = tokens[0];
        putExtra("digit", tokens[1]);
      }
    }
    inputKind = parseKind(input);
    // "required" is no known kind, so it means text plus the required flag.
    if ("required".equals(input))
    {
      inputKind = 1;
      required = true;
    }
  }

  public void setExtras(String extras)
  {
    this.extras = parseExtras(extras);
  }

  /** Set the value and update the line type and icon to match it */
  public void setValue(String newValue)
  {
    // Lines with kind 0, such as headers and two-column lines, keep their value unchanged.
    if (inputKind == 0)
    {
      return;
    }
    value = newValue;
    if (inputKind == 32) // datetime
    {
      type = 8;
    }
    else if (inputKind == 35) // yesno
    {
      // Nothing to update for yes/no fields
    }
    else
    {
      if (inputKind == 6 || inputKind == 7) // numeric, decimal
      {
        // Separate custom decoration from the label, to allow dynamic correct formatting
        String decor = null;
        // Example: label "Price (EUR)" splits into "Price " and "EUR)", giving unit "EUR" and
        // label "Price ". A "(*)" marker stays in the label, and labels with two "(" are left
        // alone. label must be non-null here.
        String[] tokens = label.split("\\(");
        if (tokens.length == 2)
        {
          decor = tokens[1];
          if (decor.length() > 0)
            decor = decor.substring(0, decor.length() - 1);
          if (!"*".equals(decor))
          {
            label = tokens[0];
            putExtra("unit", decor);
          }
        }
      }
      // Pair values are kept even when empty, since their emptiness rests only on the second part;
      // barcode lines get a camera icon instead of "new".
      if (isValueEmpty())
      {
        type = 1;
        if (inputKind != 34) // pair
          value = "";
        putExtra("icon", inputKind == 29 ? "camera" : "new");
      }
      else
      {
        type = 1;
        // Null removes the icon; signature values become an inline PNG image shown as display type
        // 5.
        putExtra("icon", null);
        if (inputKind == 27) // signature
        {
          type = 5;
          // Prepend to signal image type
          putExtra("img", "data:image/png;base64," + newValue);
        }
      }
    }
  }

  public void toggle()
  {
    // Only checkbox lines toggle; any value other than "1" becomes "1".
    if (inputKind == 12) // checkbox
    {
      if ("1".equals(value))
      {
        value = "0";
        putExtra("icon", "unchecked");
      }
      else
      {
        value = "1";
        putExtra("icon", "checked");
      }
    }
  }

  public String getExtra(String key)
  {
    if (extras != null)
      return (String) extras.get(key);

    return null;
  }

  /* Return the N when digit:N. */
  public int getDigit()
  {
    // Reads the N stored by setKind from a "kind:N" input.
    return NumberUtils.parseInt(getExtra("digit"));
  }

  /** Render to caption according to line type */
  public String getDisplayValue()
  {
    // Kinds with no branch here, such as text, email and currency, show the raw value. Example:
    // percent "15" shows "15%", and numeric "3" with unit "kg" shows "3 kg".
    if (inputKind == 10 || inputKind == 11) // combobox, comboboxmulti
    {
      String options = getExtra("options");
      return SelectOption.formatLabels(value, options);
    }
    if (inputKind == 4) // password
    {
      return TextFormatter.maskText(value);
    }
    if (inputKind == 2) // textarea
    {
      return TextFormatter.truncateText(value);
    }
    if (inputKind == 8) // percent
    {
      return value + "%";
    }

    if (inputKind == 24) // frequency
    {
      long val = NumberUtils.parseLong(value);
      return DurationValue.describe(val);
    }

    if (inputKind == 200) // datetzi
    {
      long val = NumberUtils.parseLong(value);
      return DateFormatter.formatDateInZone(val, false, "utc");
    }
    if (inputKind == 34) // pair
    {
      return OptionStrings.getOptionAt(value, 1);
    }
    if (inputKind == 25) // duration
    {
      long val = NumberUtils.parseLong(value);
      return DateFormatter.formatHoursMinutes(val);
    }
    if (inputKind == 32) // datetime
    {
      return value;
    }
    if (inputKind == 5) // phone
    {
      return PhoneFormatter.formatPhone(value);
    }
    if (inputKind == 28) // geo
    {
      return value;
    }

    if (inputKind == 20 || inputKind == 21) // date, datesnooze
    {
      long val = NumberUtils.parseLong(value);
      return DateFormatter.formatDate(val);
    }
    if (inputKind == 22) // time
    {
      long val = NumberUtils.parseLong(value);
      return DateFormatter.formatTime(val);
    }
    if (inputKind == 6 || inputKind == 7) // numeric, decimal
    {
      // Build caption for the value with known units
      String caption = value;
      String unit = getExtra("unit");
      if (unit != null)
      {
        // A unit that is a currency code formats the whole amount instead of appending the unit.
        if (CurrencyFormatter.isValidCurrencyCode(unit))
        {
          return CurrencyFormatter.formatCurrency(NumberUtils.parseDouble(value), unit, -1);
        }
        else
        {
          caption += " " + unit;
        }
      }
      return caption;
    }
    if (inputKind == 12) // checkbox
    {
      // A single space keeps the caption non-empty while the icon shows the state.
      return " ";
    }
    return value;
  }

  /** Build the title from the label, with percent sign and unit when present */
  public String getTitleWithUnit()
  {
    // Puts back the unit that setValue took out of the label, so "Price " with unit "EUR" reads as
    // "Price (EUR)" after normalizing.
    if (label == null || label.isEmpty())
      return ResourceHelper.getStringSafe(R.string.untitled);

    String caption = Strings.normalizeText(label);

    if (inputKind == 8) // percent
    {
      caption += " %";
    }
    String unit = getExtra("unit");
    if (unit != null)
    {
      caption += " (" + unit + ")";
    }

    return caption;
  }

  /**
   * Unknown kinds, including combobox and checkbox, map to 1 (text); datetimesnooze shares the
   * datetime kind.
   */
  private static short parseKind(String kind)
  {
    switch (kind)
    {
      case "textarea":
        return 2;
      case "email":
        return 3;
      case "password":
        return 4;
      case "phone":
        return 5;
      case "percent":
        return 8;
      case "numeric":
        return 6;
      case "decimal":
        return 7;
      case "currency":
        return 23;
      case "datetimesnooze":
      case "datetime":
        return 32;
      case "datetzi":
        return 200;
      case "date":
        return 20;
      case "datesnooze":
        return 21;
      case "time":
        return 22;
      case "frequency":
        return 24;
      case "duration":
        return 25;
      case "pair":
        return 34;
      case "geo":
        return 28;
      case "signature":
        return 27;
      case "barcode":
        return 29;
      case "yesno":
        return 35;
    }
    // Fallback to text when not valid
    return 1;
  }


  /** Parse ';' separated key:value or key=value pairs */
  private HashMap parseExtras(String extras)
  {
    // Example: "icon:star;count=3" gives icon "star" and count "3". ':' is searched before '=',
    // the value keeps any later separators, tokens with no separator or an empty key are dropped,
    // and later duplicate keys overwrite earlier ones.
    if (extras == null || extras.length() == 0)
      return null;

    String[] tokens = extras.split(";");
    HashMap<String,String> map = new HashMap<String,String>(tokens.length);
    for (int i = 0; i < tokens.length; i++)
    {
      String text = tokens[i];
      int pos = text.indexOf(':');
      if (pos == -1)
        pos = text.indexOf('=');
      if (pos > 0)
      {
        String key = text.substring(0, pos);
        String value = text.substring(pos + 1);
        map.put(key, value);
      }
    }
    // Expose the context action as a dots icon when no icon is set
    if (DeviceUtils.isTablet() && map.get("oncontext") != null && map.get("icon") == null)
    {
      String js = map.get("oncontext");
      map.put("icon", "dots");
      map.put("onicon", js);
    }
    return map;
  }

  /**
   * Set by setKind("required") or by FormData.addItems from its mandatory names.
   */
  public boolean required;
  public int index;

  /** Return true when the value counts as not entered for the input type */
  public boolean isValueEmpty()
  {
    // For percent, date, time, duration and frequency kinds a "0" also counts as empty, while
    // numeric and decimal treat "0" as entered; checkboxes are empty unless "1", and pairs look
    // only at their second part.
    if (inputKind == 12) // checkbox
    {
      return !"1".equals(value);
    }
    if (inputKind == 8) // percent
    {
      return value == null || value.length() == 0 || "0".equals(value);
    }
    if (inputKind == 32) // datetime
    {
      return value == null || value.length() == 0 || "0".equals(value);
    }
    if (inputKind == 200) // datetzi
    {
      return value == null || value.length() == 0 || "0".equals(value);
    }
    if (inputKind == 25) // duration
    {
      return value == null || value.length() == 0 || "0".equals(value);
    }
    if (inputKind == 24) // frequency
    {
      return value == null || value.length() == 0 || "0".equals(value);
    }
    if (inputKind == 20) // date
    {
      return value == null || value.length() == 0 || "0".equals(value);
    }
    if (inputKind == 22) // time
    {
      return value == null || value.length() == 0 || "0".equals(value);
    }
    if (inputKind == 21) // datesnooze
    {
      return value == null || value.length() == 0 || "0".equals(value);
    }
    if (inputKind == 34) // pair
    {
      // Make sure the secondary value is non-empty
      String second = OptionStrings.getOptionAt(value, 1);
      return second == null || second.length() == 0;
    }
    return value == null || value.length() == 0;
  }

  /** Handy when viewed as a combination of label/value */
  public String getLabelWithTime()
  {
    String title = label == null ? "" : label;
    // Pair fields show their first part after the label
    if (inputKind == 34)
    {
      String trimmed = OptionStrings.getOptionAt(value, 0);
      if (trimmed != null)
        title = title + " " + trimmed;
    }
    return title;
  }

  /** Return optional icon name */
  public String getIcon()
  {
    return extras == null ? null : (String) extras.get("icon");
  }

  /** Return the geo extra, or the value when it is missing */
  public String getGeo()
  {
    // A missing or empty "geo" extra falls back to the value.
    if (extras == null)
      return value;
    String geo = (String) extras.get("geo");
    if (geo == null || geo.length() == 0)
      geo = value;
    return geo;
  }

  /** Return the context action */
  public String getOnContext()
  {
    return extras == null ? null : (String) extras.get("oncontext");
  }

  public String getOnNew()
  {
    return extras == null ? null : (String) extras.get("onnew");
  }

  /**
   * Set the extra value for the specified key, or remove it when the value is null
   * 
   * @param key
   */
  public void putExtra(String key, String value)
  {
    // A null value removes the key, which is how setValue clears the icon; the map is created only
    // when something is stored.
    if (value == null)
    {
      if (extras != null)
        extras.remove(key);
      return;
    }
    if (extras == null)
      extras = new HashMap();

    extras.put(key, value);
  }
}
