/*
 * One immutable contact card row: its title, shown value, an optional alternate value, and the
 * view type and sort key that place it on the card.
 */
package im.yixin.b.qiye.module.contact.card;

/**
 * 名片中的一行：标题、内容、视图类型 (see ViewEntryType) 与排序值
 */
public class ViewEntry {

    private final String title;

    private final String value;

    /**
     * 拨号/发短信时优先使用的内容 (e.g. the number with its region prefix)
     */
    private final String extValue;

    private final int viewTpe;

    private final int sort;

    /**
     * The alternate value is null here, so getExtValue returns null for rows built this way.
     */
    public ViewEntry(String title, String value, int viewTpe, int sort) {
        this(title, value, null, viewTpe, sort);
    }

    public ViewEntry(String title, String value, String extValue, int viewTpe, int sort) {
        this.title = title;
        this.value = value;
        this.extValue = extValue;
        this.viewTpe = viewTpe;
        this.sort = sort;
    }

    /**
     * Shortcut for rows that need no ordering: sort is fixed at 0 and there is no alternate value.
     */
    public ViewEntry(int viewTpe, String title, String value) {
        this(title, value, null, viewTpe, 0);
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getExtValue() {
        return extValue;
    }

    public int getViewTpe() {
        return viewTpe;
    }

    public int getSort() {
        return sort;
    }
}
