package app.form;

import android.graphics.Color;

import java.util.ArrayList;

import app.resources.ResourceHelper;

/** Form configuration and metadata */
public class FormConfig
{
  public String name;
  public String subtitle;
  public String footer;

  public boolean hidden;
  public boolean editable;
  public boolean searchable;
  public boolean readOnly;
  public boolean allowShare;
  public boolean allowDelete;
  public boolean hasNextPrevious;
  public boolean fullScreen;
  public boolean sortable;

  /** The argument of the request that opened the screen */
  public String screenId;

  /** Action items */
  public ArrayList<MenuAction> primaryItems = new ArrayList();
  public ArrayList<MenuAction> secondaryItems = new ArrayList();

  public String accentColor;
  public int layoutType;
  
  public boolean fabVisible;

  /**
   * Resets fabVisible to false and never sets it to true. Returns true only when the layout is not
   * map (6) or form (2), the config is not editable, and the first primary item has a non-standard
   * action. Null data skips the layout check.
   */
  public boolean shouldShowFab(FormData data)
  {
    // Return true when the top action is defining the main FAB action
    fabVisible = false;
    
    if (data != null && (data.layout == 6 || data.layout == 2))
    {
      return false;
    }
    if (editable)
    {
      return false;
    }
    if (primaryItems.size() == 0)
    {
      return false;
    }
    MenuAction first = primaryItems.get(0);
    if (first.action == null)
    {
      return false;
    }
    // Not for the standard actions
    String[] standardActions =
        { "more", "filter", "sortby", "search", "map", "delete", "support", "settings", "account", "download", "info", "duplicate",
            "home" };
    // Matching is exact and case sensitive.
    for (int i = 0; i < standardActions.length; i++)
    {
      if (first.action.equals(standardActions[i]))
      {
        return false;
      }
    }

    return true;
  }

  public boolean scanEnabled;

  /** Return the specified color or the default color as fallback */
  public int getColor()
  {
    if (accentColor != null)
    {
      try
      {
        // Color.parseColor throws IllegalArgumentException on unknown colors, so the default is
        // used instead.
        return Color.parseColor(accentColor);
      }
      catch (Exception e)
      {
      }
    }
    return ResourceHelper.getDefaultColor();
  }

  /** Parse feature flags that can be defined for the current entity */
  public void parseFlags(String flagsString)
  {
    // Flags are only ever turned on; unknown ones are ignored and repeated calls accumulate.
    if (flagsString == null || flagsString.length() == 0)
    {
      return;
    }
    String[] flags = flagsString.split(";");
    for (int i = 0; i < flags.length; i++)
    {
      if ("search".equals(flags[i]))
      {
        searchable = true;
        continue;
      }
      if ("edit".equals(flags[i]))
      {
        editable = true;
        continue;
      }
      if ("nextprevious".equals(flags[i]))
      {
        hasNextPrevious = true;
        continue;
      }
    }
  }
}
