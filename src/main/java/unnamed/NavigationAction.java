/*
 * Navigation commands, each paired with a lowercase string. fromString matches that string
 * ignoring case, so "Back" gives BACK, and returns null for null or unknown text.
 */
package unnamed;

public enum NavigationAction
{
  NONE("none"), CLOSE("close"), BACK("back"), FORWARD("forward"), REFRESH("refresh");

  private String value;

  public final String getValue()
  {
    return this.value;
  }

  private NavigationAction(String value) {
    this.value = value;
  }

  public static NavigationAction fromString(String action) {
    if (action != null) {
      for (NavigationAction act : values()) {
        if (action.equalsIgnoreCase(act.value)) {
          return act;
        }
      }
    }
    return null;
  }
}
