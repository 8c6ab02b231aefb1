/*
 * A placeholder list item in the contacts group, with its own CONTACT_NULL view type and no data.
 */
package im.yixin.b.qiye.module.contact.item;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;

/**
 * 通讯录未同步完成时的空白占位项
 */
public class NullContactItem extends BaseContactItem {

    @Override
    public int getItemType() {
        return ItemTypes.CONTACTS.CONTACT_NULL;
    }

    @Override
    public String belongsGroup() {
        return ContactGroupStrategy.GROUP_CONTACTS;
    }
}
