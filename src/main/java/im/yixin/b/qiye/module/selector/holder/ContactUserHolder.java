/*
 * Binds a person row in the selector: display name, cleared second nickname line, hidden second
 * title, and an avatar loaded by the wrapped contact's user id.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;

public class ContactUserHolder extends SelectContactViewHolder{

    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item){

        IContact contact=item.getContact();
        this.nicknameSecondText.setText("");
        this.nameText.setText(contact.getDisplayName());

        // 头像
        ContactsContact contactsContact=(ContactsContact)contact;
        // The item must hold a ContactsContact, or the cast above fails; the avatar key is the
        // user id, not getContactId.
        this.headImage.loadAvatar(contactsContact.getContact().getUserId());
        this.secondTitleText.setVisibility(View.GONE);
    }
}
