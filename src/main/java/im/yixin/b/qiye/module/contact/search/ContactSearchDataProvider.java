/*
 * Builds the item lists for a contact search, with one list per item type configured in a
 * SearchOption. provide(type, query) routes each type to chat history, team or contact search,
 * cuts the list to that type's maximum from option.showMax, and appends a MoreItem when rows were
 * cut and option.isShowMore is set. Contact results are capped at SEARCH_RESULT_MAX_COUNT during
 * the scan and, when trimmed, sorted so contacts with more recent sessions come first.
 */
package im.yixin.b.qiye.module.contact.search;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.session.search.SessionSearcher;
import im.yixin.b.qiye.module.team.item.TeamContactItems;
import im.yixin.app.qiye.session.SessionNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSearchDataProvider extends DataProvider {

    private SearchOption option;

    public static final int SEARCH_RESULT_MAX_COUNT = 50;

    public boolean hasMoreItem = false;

    /**
     * The option's types array becomes itemTypes, so showMax must line up with it index for index:
     * getMaxByType reads showMax[i] for the type at types[i].
     */
    ContactSearchDataProvider(SearchOption option) {
        super();
        this.option = option;
        this.itemTypes = option.types;
    }

    @Override
    public List<BaseContactItem> provide(SearchQuery p, int itemLimit) {
        return super.provide(p, itemLimit);
    }

    @Override
    protected List<BaseContactItem> provide(int type, SearchQuery p) {
        // Types 1 and 65538 both go to contact search; any other type gets an empty list.
        switch (type) {
            case 8:     // 聊天记录
                return provideChatHistory(p);
            case 2:     // 群
                return provideTeam(p);
            case 1:     // 好友
                return provideContact(p);
            case 65538: // 通信录
                return provideContact(p);
        }

        return new ArrayList<>();
    }

    private List<BaseContactItem> provideChatHistory(SearchQuery p) {
        // In local mode the results come from the single session named in the option and are not
        // trimmed, and a MoreItem(-10) carrying that session's title is put at index 0. Otherwise
        // all sessions are searched and cut to the type-8 maximum.
        if (option.localSearch) {
            List<BaseContactItem> items = SessionSearcher.searchSessions(p, option.localSearchSession, option.localSearchSessionType);
            MoreItem more = new MoreItem(-10);
            String name = SessionNames.getSessionTitle(option.localSearchSession, option.localSearchSessionType);
            more.setInfo(name);
            items.add(0, more);
            return items;
        } else {
            List<BaseContactItem> items = SessionSearcher.searchAllSessions(p);
            int max = getMaxByType(8);
            if (items.size() > max) {
                items = items.subList(0, max);
                if (option.isShowMore) {
                    MoreItem more = new MoreItem(-9);
                    items.add(more);
                }
            }
            return items;
        }

    }

    private List<BaseContactItem> provideTeam(SearchQuery p) {
        List<BaseContactItem> items = TeamContactItems.buildTeamItems(p, 2);
        int max = getMaxByType(2);
        if (items.size() > max) {
            // getSortMaxItem casts every item to ContactItem, so the team items built here must be
            // ContactItem instances.
            items = getSortMaxItem(items, max);
            if (option.isShowMore) {
                MoreItem more = new MoreItem(-4);
                items.add(more);
            }
        }
        return items;
    }

    private List<BaseContactItem> provideContact(SearchQuery p) {
        List<BaseContactItem> items = new ArrayList<>();
        // When either timestamp is still 0, the result is a single MoreItem(-7) and no contact
        // search runs.
        if (AccountPrefs.getUpdateVisibleTimetag() == 0L || AccountPrefs.getLastUpdateContactTimetag() == 0L) {
            // 模拟个保护，如果从初始化到现在没有任何一次的全量更新
            MoreItem more = new MoreItem(-7);
            items.add(more);
        } else {
            items = provider(p);
            int max = getMaxByType(1);
            // When type 1 isn't configured its limit comes back as Integer.MAX_VALUE, so the type
            // 65538 entry is used instead; if neither type is configured the list is never
            // trimmed.
            if (max == Integer.MAX_VALUE) {
                max = getMaxByType(65538);
            }
            if (items.size() > max) {
                items = getSortMaxItem(items, max);
                if (option.isShowMore) {
                    MoreItem more = new MoreItem(-3);
                    items.add(more);
                }
            }
        }

        return items;
    }

    /**
     * Sorts a copy with ContactItem.compareTo and keeps the first max entries. It is called only
     * when items.size() > max, which keeps result.get(i) in range: for 60 items and max 3, the 3
     * that sort first are kept.
     */
    private List<BaseContactItem> getSortMaxItem(List<BaseContactItem> items, int max) {
        List<ContactItem> result = new ArrayList<>();
        for (BaseContactItem item : items) {
            result.add((ContactItem) item);
        }
        Collections.sort(result);

        List<BaseContactItem> finalResult = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            finalResult.add(result.get(i));
        }
        return finalResult;
    }

    /**
     * Returns the showMax entry at the first index whose type matches; Integer.MAX_VALUE stands
     * for no limit.
     */
    private int getMaxByType(int type) {
        for (int i = 0; i < itemTypes.length; i++) {
            if (itemTypes[i] == type) {
                return option.showMax[i];
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * 好友搜索(处理通讯录特例)
     */
    public static List<BaseContactItem> provider(SearchQuery p) {
        // The contact query and the recent-session fetch both run before the keyword check, so an
        // empty keyword still does that work and then returns an empty list. Each remaining
        // contact becomes an item whose sort order uses the recent sessions fetched here.
        List<BaseContactItem> items = new ArrayList<>();
        List<ContactsContact> contacts = query(p);

        List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();

        if (p == null || TextUtils.isEmpty(p.keyword)) {
            return items;
        }

        SpecialContactHelper.filterSpecialContact(contacts, p);
        for (ContactsContact contact : contacts) {
            items.add(createContactItem(contact, recentContacts));
        }
        return items;
    }

    private static BaseContactItem createContactItem(final ContactsContact contact, final List<RecentContact> recentContacts) {
        return new ContactItem(contact, 1) {

            @Override
            public int compareTo(ContactItem other) {
                if (recentContacts == null) {
                    return super.compareTo(other);
                }
                long time1 = Long.MIN_VALUE;
                long time2 = Long.MIN_VALUE;
                for (RecentContact recentContact : recentContacts) {
                    if (recentContact.getContactId().equals(contact.getContactId())) {
                        time1 = recentContact.getTime();
                    }
                    if (recentContact.getContactId().equals(other.getContact().getContactId())) {
                        time2 = recentContact.getTime();
                    }
                }
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                } else {
                    return super.compareTo(other);
                }
            }


            @Override
            public String belongsGroup() {
                return "GROUP_CONTACTS";
            }

        };
    }

    private static List<ContactsContact> query(SearchQuery p) {
        List<ContactsContact> result = new ArrayList<>();
        // Inactive contacts are appended to the active ones before the visibility filter for the
        // query is applied.
        List<Contact> contacts = ContactsDataCache.getInstance().getAllContacts();
        contacts.addAll(ContactsDataCache.getInstance().getNotActiveAllContacts());
        List<Contact> filterContacts = VisiblePermissionHelper.filterVisible(contacts, p);
        for (Contact contact : filterContacts) {
            // A null query accepts every visible contact and lifts the SEARCH_RESULT_MAX_COUNT
            // cap. With a query the scan stops at 50 hits, taken in cache order before any
            // sorting.
            boolean hit = p != null ? ContactSearch.hitContacts(contact, p) : true;
            if (hit) {
                result.add(new ContactsContact(contact));
            }
            if (p != null && result.size() >= SEARCH_RESULT_MAX_COUNT) {
                break;
            }
        }

        return result;

    }
}
