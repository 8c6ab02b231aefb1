/*
 * Turns the cached members of one team into sortable list items, and can put managers and the
 * owner in a group of their own. loadMembers filters the members by the query, and
 * createMemberItem picks each item's tag and group. MemberItem's compareTo then orders members of
 * the manager group by member type value and then by display name; all other members are ordered
 * by display name alone.
 */
package im.yixin.b.qiye.module.team.item;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.util.CollationUtil;
import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberItems {
    public final static List<BaseContactItem> buildMemberItems(final SearchQuery query, String teamId, boolean isShowManager) {
        List<TeamMemberContact> members = loadMembers(query, teamId);

        final List<BaseContactItem> list = new ArrayList<BaseContactItem>(members.size());

        for (TeamMemberContact bean : members) {
            list.add(createMemberItem(bean, isShowManager));
        }

        return list;
    }

    /**
     * Same as the three-argument form with isShowManager false, so every item gets tag 3 and no
     * manager group.
     */
    public final static List<BaseContactItem> buildMemberItems(final SearchQuery query, String teamId) {
        List<TeamMemberContact> members = loadMembers(query, teamId);

        final List<BaseContactItem> list = new ArrayList<BaseContactItem>(members.size());

        for (TeamMemberContact bean : members) {
            list.add(createMemberItem(bean, false));
        }

        return list;
    }

    /**
     * With isShowManager, owners and managers get tag 196609 and the GROUP_TEAM_MEMBER_MANAGER
     * group, and everyone else gets tag 196610 with no group. Without it, every member gets tag 3.
     * A null group makes MemberItem fall back to ContactItem's own belongsGroup.
     */
    private static BaseContactItem createMemberItem(TeamMemberContact bean, boolean isShowManager) {
        String group = null;
        int tag;
        if (isShowManager) {
            if (bean.getTeamMember().getType() == TeamMemberType.Manager || bean.getTeamMember().getType() == TeamMemberType.Owner) {
                tag = 196609;
                group = "GROUP_TEAM_MEMBER_MANAGER";
            } else {
                tag = 196610;
            }
        } else {
            tag = 3;
        }
        return new MemberItem(bean, tag, group);
    }

    /**
     * Display names come from TeamCache's preferred names and are compared with CollationUtil
     * rather than plain string order.
     */
    private static int compareMembers(TeamMemberContact arg1, TeamMemberContact arg2) {
        return CollationUtil.compare(arg1.getDisplayName(), arg2.getDisplayName());
    }

    private final static List<TeamMemberContact> loadMembers(SearchQuery query, String teamId) {
        List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(teamId);

        List<TeamMemberContact> list = new ArrayList<TeamMemberContact>();
        for (TeamMember member : members) {
            if (member != null) {
                if (query == null || ContactSearch.hitTeamMember(member, query)) {
                    list.add(new TeamMemberContact(member));
                }
            }
            // When the search has a non-empty keyword, the scan stops as soon as more than 50 hits
            // are collected, so at most 51 members come back. Without a keyword, every matching
            // member is kept. The check runs after every member, null ones included.
            if (list.size() > 50 && query != null && !TextUtils.isEmpty(query.keyword)) {
                break;
            }
        }

        return list;
    }

    static class MemberItem extends ContactItem {

        String group;

        public MemberItem(IContact contact, int tag, String group) {
            super(contact, tag);
            this.group = group;
        }

        @Override
        public int compareTo(ContactItem o) {
            if ("GROUP_TEAM_MEMBER_MANAGER".equals(group)) {
                TeamMember contact1 = ((TeamMemberContact) getContact()).getTeamMember();
                TeamMember contact2 = ((TeamMemberContact) o.getContact()).getTeamMember();

                // A lower type value sorts first, and members of equal type fall back to display
                // name order.
                if (contact1.getType().getValue() == contact2.getType().getValue()) {
                    return compareMembers((TeamMemberContact) getContact(), (TeamMemberContact) o.getContact());
                } else {
                    return contact1.getType().getValue() - contact2.getType().getValue();
                }
            } else {
                return compareMembers((TeamMemberContact) getContact(), (TeamMemberContact) o.getContact());
            }
        }

        @Override
        public String belongsGroup() {
            return group == null ? super.belongsGroup() : group;
        }

    }

}
