/*
 * Base list row data. Unless a subclass overrides the getters, it reports view type 0, id 1 and
 * enabled.
 */
package im.yixin.b.qiye.module.login;

public class ListItem {
    private boolean enabled = true;
    private long itemId = 1;
    private int viewType = 0;

    public int getViewType() {
        return viewType;
    }

    public long getItemId() {
        return itemId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
