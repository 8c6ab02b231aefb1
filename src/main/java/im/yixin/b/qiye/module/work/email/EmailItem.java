/*
 * Wraps an Email as an IContact so it can sit in contact-style lists. The contact id is the
 * email's mid as a string, and every other IContact value is a fixed constant.
 */
package im.yixin.b.qiye.module.work.email;

import im.yixin.b.qiye.module.contact.IContact;

public class EmailItem implements IContact {
    private Email email;

    public EmailItem(Email email) {
        this.email = email;
    }

    @Override
    public String getContactId() {
        return "" + email.getMid();
    }
    public Email getEmail() {
        return email;
    }

    @Override
    public int getContactType() {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getNickName() {
        return null;
    }

    @Override
    public String getRealName() {
        return "";
    }

    @Override
    public long getSort() {
        return 0;
    }
}
