package im.yixin.b.qiye.common.ui.views.popupmenu;

/**
 * One entry of a popup menu: its tag (what the listener switches on), title, optional icon and
 * whether it shows as selected.
 */
public class PopupMenuItem {
    public int tag;
    public int icon;
    public String title;
    public boolean selected;

    public PopupMenuItem(int tag, String title) {
        this(tag, 0, title);
    }

    public PopupMenuItem(int tag, int icon, String title) {
        this.tag = tag;
        this.icon = icon;
        this.title = title;
    }
}
