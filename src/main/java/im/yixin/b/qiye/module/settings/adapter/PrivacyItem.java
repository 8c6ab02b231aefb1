package im.yixin.b.qiye.module.settings.adapter;

/**
 * One row of the collected-info list: the header, a section title, or an info item whose value
 * is its info type.
 */
public class PrivacyItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_ITEM = 2;

    private final int viewType;
    private final int value;
    private final String title;

    private PrivacyItem(int viewType, int value, String title) {
        this.viewType = viewType;
        this.value = value;
        this.title = title;
    }

    public static PrivacyItem createHeader() {
        return new PrivacyItem(TYPE_HEADER, 0, null);
    }

    public static PrivacyItem createSection(String title) {
        return new PrivacyItem(TYPE_SECTION, 0, title);
    }

    public static PrivacyItem createItem(int value, String title) {
        return new PrivacyItem(TYPE_ITEM, value, title);
    }

    public int getViewType() {
        return viewType;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
