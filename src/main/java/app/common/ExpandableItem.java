package app.common;

/**
 * A button of ExpandableSelector: type 0 is the main button (mainIconRes), 1 a menu item (iconRes).
 */
public class ExpandableItem {
    private int mainIconRes;
    private int iconRes;
    private int type;

    public int getMainIconRes() {
        return mainIconRes;
    }

    public void setMainIconRes(int mainIconRes) {
        this.mainIconRes = mainIconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
