/*
 * Binds a selector row for a person contact with the display name, or the real name and nickname
 * while searching, the avatar by user id, and the email on the second line in both modes.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;

public class EmailViewHolder extends SelectContactViewHolder {
    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        nicknameSecondText.setText("");
        if (!isSearching(adapter)) {// 列表显示
            nameText.setText(contact.getDisplayName());
        } else {
            TeamNameFormatter.bindTeamTitle(nameText, nicknameSecondText, contact.getRealName(), contact.getNickName(), null, false);
        }
        //头像显示
        ContactsContact cc = (ContactsContact) contact;
        headImage.loadAvatar(cc.getContact().getUserId());
        //状态显示
        secondTitleText.setText(cc.getContact().getEmail());
        secondTitleText.setVisibility(View.VISIBLE);
    }
}
