/*
 * Binds a team row in a contact list: after the base binding it shows the team's display name,
 * puts its member count followed by 人 in the right-hand text, and always hides the second-name
 * line.
 */
package im.yixin.b.qiye.module.team.member;

import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.viewholder.ContactViewHolder;
import im.yixin.b.qiye.module.team.contact.TeamContact;

/**
 * 群条目：显示群名与成员人数
 */
public class TeamItemViewHolder extends ContactViewHolder {

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, ContactItem item) {
        super.refresh(contactAdapter, position, item);

        TeamContact contact = (TeamContact) item.getContact();
        if (contact != null) {
            name.setText(contact.getDisplayName());
        }

        if (contact != null) {
            right.setText(contact.getTeamMemberCount() + "人");
        }
        mSecondName.setVisibility(View.GONE);
    }
}
