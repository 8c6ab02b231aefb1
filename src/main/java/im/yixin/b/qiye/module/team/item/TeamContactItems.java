/*
 * Builds sortable list entries for teams in a contact or search list. loadTeams filters every
 * cached team by the query, and buildTeamItems fetches the recent-session list once. Each item
 * keeps that list, so its compareTo orders teams by team type and then by last session time. The
 * tag argument is passed through to loadTeams.
 */
package im.yixin.b.qiye.module.team.item;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamContact;
import im.yixin.b.qiye.module.team.display.TeamNameBinder;

import java.util.ArrayList;
import java.util.List;

public class TeamContactItems {

    public final static List<BaseContactItem> buildTeamItems(final SearchQuery query, int tag) {
        List<TeamContact> teams = loadTeams(query, tag);

        // The list is fetched once and shared, because every pairwise comparison scans it in full.
        final List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();

        final List<BaseContactItem> list = new ArrayList<BaseContactItem>(teams.size());

        for (TeamContact bean : teams) {
            list.add(createTeamItem(bean, recentContacts));
        }

        return list;
    }

    private static BaseContactItem createTeamItem(TeamContact bean, final List<RecentContact> recentContacts) {
        // Items get tag 2, the same value TeamContact reports as its contact type, and all of them
        // belong to GROUP_TEAM.
        ContactItem item = new ContactItem(bean, 2) {
            @Override
            public int compareTo(ContactItem o) {
                TeamContact contact1 = (TeamContact) getContact();
                TeamContact contact2 = (TeamContact) o.getContact();

                return compareTeamRecent(contact1, contact2, recentContacts);
            }

            @Override
            public String belongsGroup() {
                return "GROUP_TEAM";
            }
        };
        return item;
    }

    /**
     * Teams of different type are ordered by TeamNameBinder's type rank, highest first. For
     * example, ranks 1 and 2 give 1 - 2 = -1, so this returns 1 and the rank-1 team sorts after
     * the other. Teams of equal rank are ordered by their recent session time, newest first.
     */
    private static int compareTeamRecent(TeamContact contact1, TeamContact contact2, List<RecentContact> recentContacts) {
        int rank1 = TeamNameBinder.getTeamType(contact1.getTeam());
        int rank2 = TeamNameBinder.getTeamType(contact2.getTeam());
        if (rank1 == rank2) {
            // Long.MIN_VALUE stands for no recent session, so such a team sorts after any team
            // with a session time. Two teams that both lack a session compare equal.
            long contact1Timetag = Long.MIN_VALUE;
            long contact2Timetag = Long.MIN_VALUE;
            for (RecentContact contact : recentContacts) {
                if (contact.getContactId().equals(contact1.getContactId())) {
                    contact1Timetag = contact.getTime();
                }
                if (contact.getContactId().equals(contact2.getContactId())) {
                    contact2Timetag = contact.getTime();
                }
            }
            if (contact1Timetag > contact2Timetag) {
                return -1;
            } else if (contact1Timetag < contact2Timetag) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return (rank1 - rank2) <= 0 ? 1 : -1;
        }
    }

    private static final List<TeamContact> loadTeams(SearchQuery query, int tag) {
        List<Team> teams = TeamCache.getInstance().getAllTeams();

        List<TeamContact> list = new ArrayList<TeamContact>();
        for (Team team : teams) {
            // 根据搜索条件filter
            if (query == null || ContactSearch.hitTeam(team, query)) {
                list.add(new TeamContact(team));
            }
        }

        return list;
    }
}
