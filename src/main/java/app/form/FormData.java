/*
 * Holds the FormField lines of one form plus an optional filtered view of them, and keeps the
 * screen state around that list: selected index, scroll position, layout and variant. Lists read
 * through getVisibleCount and getVisibleItem, which use the filtered list when applyFilter has
 * built one and the full list otherwise, while most other methods work on the full list. Check and
 * radio state lives in each line's "icon" extra, which selectRadio and the option builders write
 * and getCheckedValues reads. A "mandatory:" string given to setGroupOrMandatory must come before
 * addItems for the required flags to be applied.
 */
package app.form;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.util.OptionStrings;
import app.util.SelectOption;
import app.util.Strings;

public class FormData
{
  public String subtitle;
  public String title;
  public String footer;
  public String callback;

  /**
   * Index into the full item list, not the filtered one; -1 means no selection.
   */
  public int selectedIndex;
  public String variant;

  /**
   * Only the full list is created here; visibleItems stays null, which means no filter is active.
   */
  public FormData()
  {
    items = new ArrayList();
  }


  /** Return the item with the specified key */
  private FormField findItem(String key)
  {
    // Linear scan where the first match wins when keys repeat; key must be non-null because it is
    // the receiver of equals, while item keys may be null.
    for (int i = 0, count = items.size(); i < count; i++)
    {
      FormField item = (FormField) items.get(i);
      if (key.equals(item.key))
      {
        return item;
      }
    }
    return null;
  }

  /**
   * The filter word arrives already lowercased and normalized by applyFilter, so label and value
   * get the same treatment before the substring test; an item with neither label nor value never
   * matches.
   */
  private boolean matchesFilter(FormField item, String filter)
  {
    if (item.label != null)
    {
      String label = item.label.toLowerCase();
      label = Strings.normalizeSearch(label);
      if (label.indexOf(filter) != -1)
        return true;
    }
    if (item.value != null)
    {
      String value = item.value.toLowerCase();
      value = Strings.normalizeSearch(value);
      if (value.indexOf(filter) != -1)
        return true;
    }
    return false;
  }

  /**
   * Set by setGroupOrMandatory and read only by addItems, so items added earlier or through
   * addItem keep their own required flag.
   */
  public HashSet mandatoryNames;

  public void addItem(FormField item)
  {
    items.add(item);
  }

  /** Can also set mandatory field */
  public void addItems(ArrayList items)
  {
    // Each added item's required flag is overwritten, set to true or false, by whether its key is
    // in the set.
    if (mandatoryNames != null)
    {
      for (Iterator iterator = items.iterator(); iterator.hasNext();)
      {
        FormField item = (FormField) iterator.next();
        item.required = mandatoryNames.contains(item.key);
      }
    }
    this.items.addAll(items);
  }

  public void trimLabels()
  {
    for (Iterator iterator = items.iterator(); iterator.hasNext();)
    {
      FormField item = (FormField) iterator.next();
      if (item.label != null)
      {
        item.label = Strings.normalizeText(item.label);
      }

    }
  }

  public void selectRadio(FormField item)
  {
    // Drops any active filter so the full list shows again after the choice; the unchecking loop
    // itself always covers every item.
    applyFilter(null);

    // Uncheck all
    for (Iterator iterator = items.iterator(); iterator.hasNext();)
    {
      FormField line = (FormField) iterator.next();
      line.putExtra("icon", "unchecked");
    }
    item.putExtra("icon", "checked");
  }

  public void clear()
  {
    items.clear();
    // The filtered view is dropped too, so it cannot keep lines that are no longer in the list.
    visibleItems = null;
  }

  /** Update the 'selected index' to match the selected onClick value */
  public void selectIndexByValue(String onclickValue)
  {
    // A null value clears the selection. Example: items with onClick "a()" and "b()" give index 1
    // for "b()"; "main()" with no matching line gives 0; any other unmatched value gives -1.
    if (onclickValue == null)
    {
      selectedIndex = -1;
      return;
    }
    for (int i = 0; i < items.size(); i++)
    {
      FormField line = (FormField) items.get(i);
      if (onclickValue.equals(line.onClick))
      {
        selectedIndex = i;
        return;
      }
    }
    // If the selection triggered for the main onClick, highlight first item
    if (onclickValue.equals("main()"))
    {
      selectedIndex = 0;
      return;
    }
    // Reset the selected when missing
    selectedIndex = -1;
  }

  /** Activate filter on the form, reflected by a normalized list */
  public void applyFilter(String filter)
  {
    // Null or empty input removes the filter. Otherwise the text is split on single spaces and an
    // item must match every word in its label or value. Example: "red car" keeps a line with label
    // "Red" and value "Car" but drops one labelled "Red" alone.
    if (filter != null && filter.length() != 0)
    {
      // Match according to all words
      filter = filter.toLowerCase();
      filter = Strings.normalizeSearch(filter);
      String[] words = filter.split(" ");

      int size = items.size();
      visibleItems = new ArrayList(size);
      // Only add the matching items
      for (int i = 0; i < size; i++)
      {
        FormField item = (FormField) items.get(i);
        boolean match = true;
        for (int w = 0; w < words.length; w++)
        {
          if (!matchesFilter(item, words[w]))
          {
            match = false;
            break;
          }
        }
        if (match)
        {
          visibleItems.add(item);
        }
      }
      // A new filter changes the list, so the stored scroll offset is reset to the top.
      scrollPosition = 0;
      return;
    }
    visibleItems = null;
  }

  public FormField getFirstMissingRequired()
  {
    return findFirstMissingRequired();
  }

  /** Return the pipe separated key values */
  public String getCheckedValues()
  {
    // The filter is cleared first, although the loop reads the full list either way. The first
    // line with icon "radioon" returns its key alone; otherwise keys of "checked" lines are joined
    // by '|', for example A checked, B unchecked and C checked give "A|C", and no checked lines
    // give "".
    applyFilter(null);
    StringBuilder res = new StringBuilder();
    for (Iterator iterator = items.iterator(); iterator.hasNext();)
    {
      FormField line = (FormField) iterator.next();
      String icon = line.getIcon();
      if ("radioon".equals(icon))
      {
        // For singular selects, do not produce pipe separated list
        return line.key;
      }
      if ("checked".equals(icon))
      {
        if (res.length() > 0)
          res.append('|');
        res.append(line.key);
      }
    }

    return res.toString();
  }

  public int getVisibleCount()
  {
    // Counts and indexes here are relative to the filtered list while a filter is active.
    return (visibleItems == null) ? items.size() : visibleItems.size();
  }

  public FormField getVisibleItem(int index)
  {
    ArrayList currentItems = (visibleItems != null) ? visibleItems : items;
    return (FormField) currentItems.get(index);
  }

  public int scrollPosition;

  public String getValueByName(String name)
  {
    FormField item = findItem(name);
    // Returns null both when no line has the key and when the line's value is null.
    return item != null ? item.value : null;
  }

  /** This returns the first field with empty or null value that is marked as required */
  public FormField findFirstMissingRequired()
  {
    // Scans the full list in order, ignoring the filter; emptiness is judged by
    // FormField.isValueEmpty for each line's input kind.
    for (Iterator iterator = items.iterator(); iterator.hasNext();)
    {
      FormField item = (FormField) iterator.next();
      if (item.required && item.isValueEmpty())
      {
        return item;
      }
    }
    return null;
  }

  /** Replace the items with check lines for the options, checked ones first */
  public void setMultiCheckOptions(String value, ArrayList options)
  {
    // Replaces all lines and clears the filter. Each option becomes a checkbox-kind line whose
    // state is shown only by its icon, and checked lines come first in their original order.
    // Example: options x, y, z with x and z contained in value give x, z, y.
    items = new ArrayList();
    visibleItems = null;
    int count = options.size();
    ArrayList selected = new ArrayList();
    ArrayList other = new ArrayList(count);

    for (int i = 0; i < count; i++)
    {
      SelectOption opt = (SelectOption) options.get(i);
      boolean check = OptionStrings.containsOption(value, opt.value);

      FormField line = new FormField();
      line.label = opt.label;
      line.key = opt.value;
      line.inputKind = 12;
      line.putExtra("multiline", "1");
      if (check)
      {
        line.putExtra("icon", "checked");
        selected.add(line);
      }
      else
      {
        line.putExtra("icon", "unchecked");
        other.add(line);
      }
    }
    items.addAll(selected);
    items.addAll(other);
  }

  /** Replace the items with radio lines for the options, the selected one first */
  public void setRadioOptions(String value, ArrayList options)
  {
    // Replaces all lines and clears the filter; opt.value must be non-null. The matching line is
    // inserted at position 0, so options a, b, c with value "c" give c, a, b, and a null value
    // selects nothing.
    items = new ArrayList();
    visibleItems = null;
    int count = options.size();
    for (int i = 0; i < count; i++)
    {
      SelectOption opt = (SelectOption) options.get(i);
      boolean check = opt.value.equals(value);

      FormField line = new FormField();
      line.label = opt.label;
      line.key = opt.value;
      line.putExtra("multiline", "1");
      line.putExtra("icon", check ? "radioon" : "radiooff");
      if (check)
        items.add(0, line);
      else
        items.add(line);
    }
  }

  /**
   * Raw list of FormField, never null after construction, since every replacement assigns a new
   * list.
   */
  private ArrayList items;
  private ArrayList visibleItems;

  public Object payload;

  public short layout;

  /**
   * value must be non-null. "mandatory:f1|f2" replaces the mandatory set with {f1, f2} and clears
   * the variant; any other string becomes the variant and leaves the mandatory set as it was.
   */
  public void setGroupOrMandatory(String value)
  {
    // Format: mandatory:f1|f2
    if (value.startsWith("mandatory:"))
    {
      value = value.substring("mandatory:".length());
      mandatoryNames = new HashSet();
      String[] ids = value.split("\\|");
      for (int i = 0; i < ids.length; i++)
      {
        mandatoryNames.add(ids[i]);
      }
      variant = null;
    }
    else
    {
      variant = value;
    }
  }

  public void updateItem(String key, String value, String onLong)
  {
    // Unknown keys are ignored. A null onLong keeps the input kind and options; a non-empty one
    // makes the line a combobox with those options, an empty one a textarea with empty options.
    // setValue runs last so it sees the new kind.
    FormField item = findItem(key);
    if (item != null)
    {
      if (onLong != null)
      {
        if (onLong.length() > 0)
        {
          item.inputKind = 10;
        }
        else
        {
          item.inputKind = 2;
        }
        item.putExtra("options", onLong);
      }

      item.setValue(value);
    }
  }

  /**
   * Unknown or null names give 0. Only grid2 and the two map names touch the variant; the other
   * names leave it as it was. Layouts 2 and 6 make FormConfig.shouldShowFab return false.
   */
  public void setLayout(String value)
  {
    if ("form".equals(value))
    {
      layout = 2;
    }
    else if ("grid".equals(value))
    {
      layout = 3;
    }
    else if ("grid2".equals(value))
    {
      layout = 3;
      variant = "2";
    }
    else if ("popup".equals(value))
    {
      layout = 4;
    }
    else if ("leftpane".equals(value))
    {
      layout = 5;
    }
    else if ("map".equals(value))
    {
      layout = 6;
      variant = null;
    }
    else if ("map:satellite".equals(value))
    {
      layout = 6;
      variant = "satellite";
    }
    else if ("calendar".equals(value))
    {
      layout = 7;
    }
    else if ("floorplan".equals(value))
    {
      layout = 8;
    }
    else if ("launcher".equals(value))
    {
      layout = 9;
    }
    else
    {
      layout = 0;
    }
  }
}
