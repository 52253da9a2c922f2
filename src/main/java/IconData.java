import javax.swing.Icon;

/**
 * Holds an icon, an optional icon for the expanded state and the
 * data object shown next to them.
 */
class IconData {
  protected Icon   icon;
  protected Icon   expandedIcon;
  protected Object data;

  public IconData(Icon icon, Object data) {
    this.icon = icon;
    this.expandedIcon = null;
    this.data = data;
  }

  public IconData(Icon icon, Icon expandedIcon, Object data) {
    this.icon = icon;
    this.expandedIcon = expandedIcon;
    this.data = data;
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * Falls back to the normal icon when no expanded icon was given, so this never returns null
   * unless icon is null.
   */
  public Icon getExpandedIcon() {
    return expandedIcon!=null ? expandedIcon : icon;
  }

  public Object getData() {
    return data;
  }

  /**
   * Delegates to data, so data must not be null here.
   */
  public String toString() {
    return data.toString();
  }
}
