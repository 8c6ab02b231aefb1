/*
 * Adapts an SDK TeamMember to IContact. The display name comes from TeamCache's preferred name for
 * that member in that team. The real name and nickname come from the global contact cache, keyed
 * by account, so a member missing from that cache yields null for both.
 */
package im.yixin.b.qiye.module.team.contact;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.team.cache.TeamCache;

public class TeamMemberContact implements IContact {

    private TeamMember teamMember;

    public TeamMemberContact(TeamMember teamMember) {
        this.teamMember = teamMember;
    }

    @Override
    public String getContactId() {
        return teamMember.getAccount();
    }

    @Override
    public String getDisplayName() {
        return TeamCache.getInstance().getPreferredName(teamMember.getTid(), teamMember.getAccount());
    }

    @Override
    public String getRealName() {
        Contact contact = ContactsDataCache.getInstance().getContact(getContactId());
        if(contact == null) {
            return null;
        }
        return contact.getRealName();
    }

    @Override
    public String getNickName() {
        // The nickname here is the contact's remark name, not a team nickname, and it is null when
        // the account is not in ContactsDataCache.
        Contact contact = ContactsDataCache.getInstance().getContact(getContactId());
        if(contact == null) {
            return null;
        }
        return contact.getRemarkName();
    }

    @Override
    public int getContactType() {
        return 3;
    }

    @Override
    public long getSort() {
        return 0;
    }

    public TeamMember getTeamMember() {
        return teamMember;
    }
}
