/*
 * Plain holder for one menu entry; the constructor's id names both its icon and its action.
 */
package app.form;

/** A toolbar button or tab: its label, its script and the name of its icon and action */
public class MenuAction
{
  public String label;
  public String icon;
  public String onClick;
  public String action;

  /**
   * Because action is set to the id, an entry built with the id "delete" is the one that asks for
   * confirmation.
   */
  public MenuAction(String label, String onClick, String id)
  {
    this.label = label;
    this.onClick = onClick;
    this.icon = id;
    this.action = id;
  }

  /** Delete actions ask before they run, as delete icons do in lists */
  public boolean needsConfirm()
  {
    return "delete".equals(action);
  }
}
