/*
 * Adapts a Contact to IContact. It passes the name, real name, remark name and sort value through
 * and always reports the CONTACT type.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;

/**
 * 包装 Contact 为 IContact 类型
 */

public class ContactsContact implements IContact {

    private Contact contact;

    public ContactsContact(Contact contact) {
        this.contact = contact;
    }

    @Override
    public String getContactId() {
        // The user id wins when it is non-empty; otherwise the contact id stands in.
        return TextUtils.isEmpty(contact.getUserId()) ? contact.getContactId() : contact.getUserId();
    }

    @Override
    public String getDisplayName() {
        return contact.getName();
    }

    @Override
    public String getRealName() {
        return contact.getRealName();
    }

    @Override
    public String getNickName() {
        return contact.getRemarkName();
    }

    @Override
    public long getSort() {
        return contact.getSort();
    }

    public Contact getContact() {
        return contact;
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when their resolved ids match, so subclasses that override
        // getContactId also change equality; any other object falls back to identity.
        if (o instanceof ContactsContact) {
            return TextUtils.equals(getContactId(), ((ContactsContact) o).getContactId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getContact().hashCode();
    }

    @Override
    public int getContactType() {
        return ItemTypes.CONTACT;
    }
}
