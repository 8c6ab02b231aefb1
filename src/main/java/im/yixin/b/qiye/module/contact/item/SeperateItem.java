/*
 * A separator item whose view type and group both come from the caller, so one class serves
 * several separator kinds.
 */
package im.yixin.b.qiye.module.contact.item;

/**
 * 分隔项 (between my department, departments and contacts)
 */
public class SeperateItem extends BaseContactItem {
    private final int itemType;
    private final String group;

    /**
     * Both values are returned unchanged by the two overrides below.
     */
    public SeperateItem(int itemType, String group) {
        this.itemType = itemType;
        this.group = group;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public String belongsGroup() {
        return group;
    }
}
