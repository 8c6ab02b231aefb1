/*
 * List entry for the select-all row: its item type 5 is what SelectorGroupStrategy.belongs maps to
 * GROUP_SELECT_ALL, it reports no group name, and it keeps the listener it was built with for
 * callers to fetch.
 */
package im.yixin.biz.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;

public class SelectAllContactItem extends BaseContactItem implements Comparable<BaseContactItem> {

    ContactSelectListener callback;

    public SelectAllContactItem(ContactSelectListener callback) {
        this.callback = callback;
    }
    public ContactSelectListener getCallback() {
        return callback;
    }

    @Override
    public int getItemType() {
        return 5;
    }

    @Override
    public String belongsGroup() {
        return null;
    }

    /**
     * Always returns -1, so this item reports itself as smaller than whatever it is compared with.
     */
    @Override
    public int compareTo(BaseContactItem another) {
        return -1;
    }
}
