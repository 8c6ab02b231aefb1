/*
 * Binds phone selector rows by the contact's runtime type: DepartNumberContactsContact,
 * PhoneContact and PhoneTeamMemberContact each fill the name, avatar and second line in their own
 * way. Any other type only gets the second line made visible and the nickname cleared.
 * DepartNumberViewHolder2 calls this first and then writes its own second line.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.qiye.R;

public class PhoneViewHolder extends SelectContactViewHolder {
    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        // Visible by default; branches with nothing to show there hide it.
        secondTitleText.setVisibility(View.VISIBLE);
        nicknameSecondText.setText("");
        if (contact instanceof DepartNumberContactsContact) {
            Contact c = ((DepartNumberContactsContact) contact).getContact();

            if (!isSearching(adapter)) {// 列表显示
                nameText.setText(contact.getDisplayName());
            } else {
                TeamNameFormatter.bindTeamTitle(nameText, nicknameSecondText, contact.getRealName(), contact.getNickName(), null, false);
            }
            nicknameSecondText.setVisibility(View.VISIBLE);

            //头像显示
            headImage.loadAvatar(c.getUserId());
            // Hidden here; DepartNumberViewHolder2 decides afterwards whether to show it.
            secondTitleText.setVisibility(View.GONE);
        } else if (contact instanceof PhoneContact) {
            // A PhoneContact shows its nickname as the name and its contact id on the second line,
            // with the default card head instead of a loaded avatar.
            nameText.setText(contact.getNickName());
            secondTitleText.setText(contact.getContactId());
            nicknameSecondText.setVisibility(View.GONE);
            headImage.setImageResource(R.drawable.default_card_head);

        } else if (contact instanceof PhoneTeamMemberContact) {
            PhoneTeamMemberContact memberContact = (PhoneTeamMemberContact) contact;
            if (!isSearching(adapter)) {// 列表显示
                nameText.setText(contact.getDisplayName());
            } else {
                // Unlike the other branches, this passes the team nickname, with the last flag set
                // to true.
                TeamNameFormatter.bindTeamTitle(nameText, nicknameSecondText, memberContact.getContact().getRealName(), memberContact.getContact().getName(), memberContact.getTeamMember().getTeamNick(), true);
            }
            nicknameSecondText.setVisibility(View.VISIBLE);
            headImage.loadAvatar(memberContact.getContact().getUserId());

            int ifShow = memberContact.getContact().getIsMobileVisible();

            // An enabled phone needs no status line, so the line is hidden and the method returns.
            // For a disabled phone, ifShow 2 gives the first message; otherwise a
            // non-international number gives the second, and an international one leaves the text
            // as it was.
            if (memberContact.isPhoneEanble()) {
                //联系人通话可用
                secondTitleText.setVisibility(View.GONE);
                return;
            } else if (ifShow == 2) {

                //隐藏号码
                secondTitleText.setVisibility(View.VISIBLE);
                secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid765));
            } else if (!memberContact.isInternationalNumber()) {
                secondTitleText.setVisibility(View.VISIBLE);
                secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid766));
            }
        }

    }


}
