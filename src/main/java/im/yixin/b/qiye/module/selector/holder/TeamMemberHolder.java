/*
 * Binds a team-member row with the avatar loaded by contact id. When not searching it shows the
 * display name. While searching, only the three listed contact types have their title rebuilt from
 * real name, nickname and team nick.
 */
package im.yixin.b.qiye.module.selector.holder;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;

public class TeamMemberHolder extends SelectContactViewHolder {

    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item){

        IContact contact=item.getContact();
        this.nicknameSecondText.setText("");
        // 标题
        if (!isSearching(adapter)) {
            this.nameText.setText(contact.getDisplayName());
        } else {
            // Other contact types during search leave nameText as it was.
            if (contact.getContactType() == 3 || contact.getContactType() == 196609 || contact.getContactType() == 196610) {
                // 群成员
                TeamMemberContact tmc = (TeamMemberContact) contact;
                // These types must be TeamMemberContact, or the cast above fails; the team nick
                // comes from the wrapped team member.
                TeamNameFormatter.bindTeamTitle(this.nameText,this.nicknameSecondText,contact.getRealName(),contact.getNickName(),tmc.getTeamMember().getTeamNick(), true);
            }
        }
        // 头像
        this.headImage.loadAvatar(contact.getContactId());
    }
}
