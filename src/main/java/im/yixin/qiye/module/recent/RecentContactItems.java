/*
 * Builds searchable contact items from the SDK's recent contacts. queryRecentContacts loads the
 * list and keeps contacts whose display name matches the query, or all of them when the query is
 * null. getRecentItems wraps each match in an anonymous ContactItem in the recent group, ordered
 * newest first.
 */
package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.search.ContactSearch;

import java.util.ArrayList;
import java.util.List;

public class RecentContactItems {

    /**
     * Never returns null; a null SDK result yields an empty list.
     */
    public static List<BaseContactItem> getRecentItems(SearchQuery query) {
        List<BaseContactItem> list = new ArrayList<>();
        List<RecentContactWrapper> wrappers = queryRecentContacts(query);
        if (wrappers != null) {
            for (RecentContactWrapper wrapper : wrappers) {
                list.add(toContactItem(wrapper));
            }
        }

        return list;
    }

    private static BaseContactItem toContactItem(RecentContactWrapper wrapper) {
        return new ContactItem(wrapper, 4) {

            @Override
            public int compareTo(ContactItem item) {
                // Both sides are cast to RecentContactWrapper, so this comparison assumes every
                // item it meets was built by toContactItem.
                RecentContact recent1 = ((RecentContactWrapper) getContact()).getRecentContact();
                RecentContact recent2 = ((RecentContactWrapper) item.getContact()).getRecentContact();

                return compareByTime(recent1, recent2);
            }

            @Override
            public String belongsGroup() {
                return "GROUP_RECENT";
            }
        };
    }

    /**
     * Descending by time: with times 200 and 100 the result is -1, so the newer contact sorts
     * first; equal times give 0.
     */
    private static int compareByTime(RecentContact recent1, RecentContact recent2) {
        if (recent1.getTime() > recent2.getTime()) {
            return -1;
        } else if (recent1.getTime() < recent2.getTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 会话列表
     */
    private static List<RecentContactWrapper> queryRecentContacts(SearchQuery query) {
        // Synchronous SDK query; the calling thread waits for the result.
        List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        List<RecentContactWrapper> wrapperList = new ArrayList<>();
        if (recentContacts == null) {
            return wrapperList;
        }

        for (RecentContact contact : recentContacts) {
            // A null query disables filtering; otherwise ContactSearch.hitText decides on the
            // wrapper's display name.
            if(null == query) {
                wrapperList.add(new RecentContactWrapper(contact));
            } else {
                RecentContactWrapper wrapper = new RecentContactWrapper(contact);
                if(ContactSearch.hitText(wrapper.getDisplayName(), query)) {
                    wrapperList.add(new RecentContactWrapper(contact));
                }
            }
        }

        return wrapperList;
    }

}
