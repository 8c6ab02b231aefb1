/*
 * Lists a team's members as type-3 ContactItems for selection, matching a search keyword against
 * each member's contact name and real name. provide wraps the PhoneTeamMemberContact list built by
 * query, which pairs each team member that has a cached Contact with that Contact.
 */
package im.yixin.b.qiye.module.contact.provider;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.search.TextMatcher;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.team.cache.TeamCache;

import java.util.ArrayList;
import java.util.List;

public class SelectPhoneTeamMemberProvider {

    public static final List<BaseContactItem> provide(SearchQuery query, String teamId) {
        List<PhoneTeamMemberContact> queryFinally = query(query, teamId);
        List<BaseContactItem> items = new ArrayList<>(queryFinally.size());
        for (PhoneTeamMemberContact item : queryFinally) {
            items.add(createTeamMemberItem(item));
        }

        return items;
    }

    private static BaseContactItem createTeamMemberItem(final PhoneTeamMemberContact contact) {
        return new ContactItem(contact, 3);
    }

    private static final List<PhoneTeamMemberContact> query(SearchQuery query, String teamId) {
        List<TeamMember> members = TeamCache.getInstance().getMembersBlocking(teamId);
        List<PhoneTeamMemberContact> models = new ArrayList<PhoneTeamMemberContact>();
        for (TeamMember member : members) {
            Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
            // Members with no cached Contact are left out entirely.
            if (contact == null) {
                continue;
            }
            // A non-null query with an empty keyword matches nobody, since hitContacts returns
            // false for it; only a null query keeps every member that has a contact.
            if (query == null || hitContactBindMobile(contact, query)) {
                models.add(new PhoneTeamMemberContact(member, contact));
            }
            // The check follows the add and uses > 50, so a search returns at most 51 members,
            // while a null query has no cap.
            if (models.size() > 50 && query != null) {
                break;
            }
        }
        return models;
    }

    private static boolean hitContactMobile(Contact contact, SearchQuery query) {
        // Extends the name and real-name match to the mobile number, using the same match mode.
        return hitContacts(contact, query)
                || TextMatcher.matches(query.matchMode, contact.getMobile(), query.keyword);
    }

    private static boolean hitContactBindMobile(Contact contact, SearchQuery query) {
        return hitContacts(contact, query);
    }

    private static final boolean hitContacts(Contact c, SearchQuery query) {
        if (query == null || TextUtils.isEmpty(query.keyword)) {
            return false;
        }

        String name = c.getName();
        String realName = c.getRealName();
        // The real name is tested before the display name, and a match on either is enough.
        return TextMatcher.matches(query.matchMode, realName, query.keyword)
                || TextMatcher.matches(query.matchMode, name, query.keyword);
    }
}
