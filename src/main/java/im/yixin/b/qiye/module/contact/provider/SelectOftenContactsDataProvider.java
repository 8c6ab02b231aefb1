/*
 * Builds the often-contacts list for selection screens. It takes database often-contacts, may
 * filter them by visibility permission and by a search query, deduplicates them by guid and wraps
 * them as type-1 ContactItems. The boolean decides whether each entry is a
 * DepartNumberContactsContact or a plain ContactsContact.
 */
package im.yixin.b.qiye.module.contact.provider;

import android.text.TextUtils;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItemFactory;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectOftenContactsDataProvider {

    public static List<BaseContactItem> provider(SearchQuery query, boolean isGetDepartNumber) {
        if (AccountPrefs.getUpdateVisibleTimetag() == 0)
            return new ArrayList<>(0);

        List<BaseContactItem> oftenContacts = new ArrayList<>();
        List<ContactsContact> contacts = query(query, isGetDepartNumber);
        for (ContactsContact contact : contacts) {
            oftenContacts.add(new ContactItem(contact, 1));
        }
        // 无搜索词时追加常用联系人标签
        if (oftenContacts.size() > 0
                && (query == null
                || TextUtils.isEmpty(query.keyword))) {
            // The label is skipped while a keyword is being searched, and also when the list is
            // empty.
            oftenContacts.add(LabelItemFactory.createOftenContact());
        }
        return oftenContacts;
    }

    private static List<ContactsContact> query(SearchQuery query, boolean isGetDepartNumber) {
        List<ContactsContact> oftenContacts = new ArrayList<>();
        List<Contact> queryFinally = ContactTableHelper.getOftenContacts();

        // When the can-search preference is anything but 1, results pass through visibility
        // filtering. The tree cache's ignore flag is saved, forced to false for a null query, and
        // restored afterwards so that later callers see the original value.
        if (AccountPrefs.getCanSearch() != 1) {
            //需要过滤权限
            boolean isIgnoreVisiblePermission = ContactTreeCache.getInstance().isIgnoreVisiblePermission();
            //未传 query 时临时关闭忽略可见权限，过滤后恢复原状态
            if (query == null)
                ContactTreeCache.getInstance().ignoreVisiblePermission(false);
            queryFinally = VisiblePermissionHelper.filterVisible(queryFinally, query);
            ContactTreeCache.getInstance().ignoreVisiblePermission(isIgnoreVisiblePermission);
        }

        Set<String> uids = new HashSet<>();
        for (Contact q : queryFinally) {
            // The hit test runs before uids.add, so a contact that misses the query does not
            // reserve its guid.
            if ((query == null || ContactSearch.hitContacts(q, query))
                    && uids.add(q.getGuid())) {
                oftenContacts.add(isGetDepartNumber ? new DepartNumberContactsContact(q) : new ContactsContact(q));
            }
            // The cap is checked after each add, so a query yields at most 50 contacts, while a
            // null query keeps them all.
            if (query != null && oftenContacts.size() >= 50) {
                break;
            }
        }
        return oftenContacts;
    }

}
