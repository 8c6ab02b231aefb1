/*
 * Maps each numeric item type to the provider that yields its items, and runs one type per step.
 * getStep reports how many types were given, and provide with a step index looks up the type at
 * that position.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.ContactsContactProvider;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.recent.RecentContactItem;
import im.yixin.b.qiye.module.recent.RecentContactProvider;
import im.yixin.b.qiye.module.recent.RecentSession;
import im.yixin.b.qiye.module.team.provider.TeamContactProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据提供者（按类型提供）
 *
 */
public class ContactDataProvider implements IContactDataProvider {

    public int[] itemTypes;

    public ContactDataProvider(int... types) {
        itemTypes = types;
    }

    @Override
    public int getStep() {
        return itemTypes.length;
    }

    @Override
    public List<BaseContactItem> provide(SearchQuery filter, int step) {
        // step must lie from 0 to getStep() minus 1, or the array access throws.
        return provide(itemTypes[step], filter);
    }

    public List<BaseContactItem> provide(int type, SearchQuery filter) {
        List<BaseContactItem> data = null;
        switch (type) {
            case 1:
            case 65537:
            case 65539:
                data = ContactsContactProvider.provider(type, filter);
                break;
            case 2:
                data = TeamContactProvider.provide(filter);
                break;
            case 4:
                data = new ArrayList<>();
                // Recent sessions are wrapped one by one as RecentContactItem.
                List<RecentSession> sessions = RecentContactProvider.provide(filter);
                for (RecentSession session : sessions) {
                    data.add(new RecentContactItem(session));
                }
                break;
            default:
                // Unmatched types yield an empty list, so callers never receive null.
                data = new ArrayList<>();
                break;
        }
        return data;
    }
}
