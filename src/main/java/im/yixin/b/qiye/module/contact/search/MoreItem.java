/*
 * A list item whose view type is fixed at construction, with an optional info string set
 * afterwards; it belongs to no group.
 */
package im.yixin.b.qiye.module.contact.search;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;

/**
 * 搜索结果中的 "更多" / 会话标题 / 云端搜索行 (type -3, -4, -7, -9, -10)
 */
public class MoreItem extends BaseContactItem {

    private final int itemType;

    /**
     * 附加信息 (the session name for the -10 header)
     */
    private String info;

    /**
     * No check is made: any int is accepted as the view type.
     */
    public MoreItem(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Null until setInfo is called.
     */
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
