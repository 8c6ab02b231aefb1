/*
 * Holds the name shown for one choice in the selector list, plus a stored hint string.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

/**
 * Selector item
 */
public class SelectorItem {
    private String name;
    private String hint;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
