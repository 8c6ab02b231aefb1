/*
 * Adapts a phone-book entry to IContact. Its phone number is the contact id, its single name
 * serves as display, real and nick name, and the type is PHONE_CONTACT.
 */
package im.yixin.b.qiye.module.contact.model;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

/**
 * 手机联系人
 */

public class PhoneContact implements IContact {

    private TelContact telContact;

    public PhoneContact(TelContact telContact) {
        this.telContact = telContact;
    }

    @Override
    public String getContactId() {
        return telContact.getPhone();
    }

    public TelContact getTelContact() {
        return telContact;
    }

    @Override
    public String getDisplayName() {
        return telContact.getName();
    }

    @Override
    public String getRealName() {
        return telContact.getName();
    }

    @Override
    public String getNickName() {
        return telContact.getName();
    }

    @Override
    public int getContactType() {
        return ItemTypes.PHONE_CONTACT;
    }

    @Override
    public long getSort() {
        // With a fixed sort of 0, these entries never differ by sort value in ContactItem
        // ordering.
        return 0;
    }
}
