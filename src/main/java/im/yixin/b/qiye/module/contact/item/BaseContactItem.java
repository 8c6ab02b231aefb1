package im.yixin.b.qiye.module.contact.item;

/**
 * 通讯录列表中的一项 (label, function entry, contact, separator ...)
 */
public abstract class BaseContactItem {

    /**
     * @return 视图类型，见 ItemTypes
     */
    public abstract int getItemType();

    /**
     * @return 所属分组标识，由 ContactGroupStrategy 排序
     */
    public abstract String belongsGroup();

    /**
     * Orders items of different types by their item type, so items of one type stay together.
     */
    protected final int compareType(BaseContactItem item) {
        return Integer.compare(getItemType(), item.getItemType());
    }
}
