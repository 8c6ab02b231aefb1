/*
 * Adds the email address as a second line to the deletable contact row, for ContactsContact
 * entries only. Other kinds keep the subtitle the parent set.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;

public class EmailContactViewHolder extends DeletableContactViewHolder {
    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item) {
        super.bindContent(adapter, position, item);
        IContact contact = item.getContact();
        if (contact instanceof ContactsContact) {
            ContactsContact contactsContact = (ContactsContact) contact;
            secondTitleText.setVisibility(View.VISIBLE);
            secondTitleText.setText(contactsContact.getContact().getEmail());
        }
    }
}
