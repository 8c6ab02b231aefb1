/*
 * Lists the card row view types as consecutive int constants starting at 0.
 */
package im.yixin.b.qiye.module.contact.card;

/**
 * 名片行的视图类型
 */
public final class ViewEntryType {
    public static final int SPLITE = 0;
    public static final int NUMBER = 1;
    public static final int EMAIL = 2;
    public static final int KEY_VALUE = 3;
    public static final int TEXT = 4;
    public static final int EMPTY = 5;
    public static final int DEPARTMENT = 6;
    public static final int SIGN = 7;
    public static final int CITY_NUMBER = 8;

    /**
     * Private constructor, because the class only holds constants.
     */
    private ViewEntryType() {
    }

    /**
     * @return 类型数量 (types run from 0 to 8)
     */
    public static int getTypeCount() {
        // Valid only while CITY_NUMBER stays the largest constant and the values run without gaps
        // from 0; here 8 + 1 gives 9.
        return CITY_NUMBER + 1;
    }
}
