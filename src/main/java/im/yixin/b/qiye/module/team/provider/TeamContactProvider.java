/*
 * Builds one contact item for each cached team whose display name contains the search keyword. A
 * null filter or an empty keyword yields every team.
 */
package im.yixin.b.qiye.module.team.provider;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the teams the user is in whose display name holds the filter's keyword.
 */
public class TeamContactProvider {

    public static List<BaseContactItem> provide(SearchQuery filter) {
        List<BaseContactItem> items = new ArrayList<>();
        for (Team team : TeamCache.getInstance().getAllTeams()) {
            TeamContact contact = new TeamContact(team);
            String name = contact.getDisplayName();
            // This is a case-sensitive substring match: keyword "dev" matches "devteam" but not
            // "Dev team". A team with a null display name is kept only when there is no keyword.
            if (filter == null || TextUtils.isEmpty(filter.keyword)
                    || (name != null && name.contains(filter.keyword))) {
                items.add(new ContactItem(contact, ItemTypes.TEAM));
            }
        }
        return items;
    }
}
