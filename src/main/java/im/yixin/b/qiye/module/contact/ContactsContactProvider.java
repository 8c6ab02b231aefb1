/*
 * Builds the list items for contacts from the contacts data cache, optionally narrowed by a search
 * query. provider first gathers matching contacts through query, then adjusts that list according
 * to the type code, and finally wraps each contact in an anonymous ContactItem whose ordering and
 * group come from values captured in the switch. Only the 65538 case with a non-empty keyword
 * loads recent sessions, which makes those items sort by session time. removeMySelf drops the
 * signed-in account from the list.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.contact.search.SpecialContactHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 云信好友提供者
 *
 */
public class ContactsContactProvider {

    /**
     * Type 65537 removes the current account and adds the file-aside item; type 65539 only removes
     * the current account; any other type, such as 1, keeps the filtered list as it is.
     */
    public static List<BaseContactItem> provider(int type, SearchQuery filter) {
        List<BaseContactItem> items = new ArrayList<>();
        final List<ContactsContact> contacts = query(filter);
        List<RecentContact> recentContacts = null;
        String belongsGroup = null;
        switch (type) {
            case 65537:
                removeMySelf(contacts);
                SpecialContactHelper.addFileAsideItem(contacts, filter);
                break;
            case 65538:
                // Without a keyword this case does nothing, so recentContacts and belongsGroup
                // stay null and the items use the default order and group.
                if (filter == null || TextUtils.isEmpty(filter.keyword)) {
                    break;
                }
                // Blocking query of all recent sessions, used only by the ordering below.
                recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
                removeMySelf(contacts);
                SpecialContactHelper.addFileAsideItem(contacts, filter);
                SpecialContactHelper.addSystemMsgItem(contacts, filter);
                belongsGroup = "GROUP_CONTACTS";
                break;
            case 65539:
                removeMySelf(contacts);
                break;
        }
        for (ContactsContact contact : contacts) {
            // Copied into effectively final locals so the anonymous class can capture them.
            final List<RecentContact> finalRecentContacts = recentContacts;
            final String finalBelongsGroup = belongsGroup;
            items.add(new ContactItem(contact, 1) {

                // 有最近会话时按会话时间倒序，否则按默认规则排序
                @Override
                public int compareTo(ContactItem another) {
                    int result;
                    // Each comparison scans the whole session list. A contact with no session
                    // keeps Long.MIN_VALUE and sorts after any contact that has one. Example:
                    // times 200 and 100 give -1, so the newer session comes first; equal times
                    // fall back to the default rule.
                    if (finalRecentContacts != null) {
                        long anotherTime = Long.MIN_VALUE;
                        long time = Long.MIN_VALUE;
                        for (RecentContact recentContact : finalRecentContacts) {
                            if (recentContact.getContactId().equals(contact.getContactId())) {
                                time = recentContact.getTime();
                            }
                            if (recentContact.getContactId().equals(another.getContact().getContactId())) {
                                anotherTime = recentContact.getTime();
                            }
                        }
                        if (time > anotherTime) {
                            result = -1;
                        } else if (time < anotherTime) {
                            result = 1;
                        } else {
                            result = super.compareTo(another);
                        }
                    } else {
                        result = super.compareTo(another);
                    }
                    return result;
                }

                @Override
                public String belongsGroup() {
                    return TextUtils.isEmpty(finalBelongsGroup) ? super.belongsGroup() : finalBelongsGroup;
                }
            });
        }
        return items;
    }

    private static void removeMySelf(List<ContactsContact> contacts) {
        for (ContactsContact contact : contacts) {
            // Stops at the first match, and the break also ends the iteration right after the list
            // is modified.
            if (AppState.getAccount().equals(contact.getContactId())) {
                contacts.remove(contact);
                break;
            }
        }
    }

    private static List<ContactsContact> query(SearchQuery filter) {
        List<Contact> contactsList = ContactsDataCache.getInstance().getAllContacts();
        List<ContactsContact> result = new ArrayList<>();
        for (Contact contact : contactsList) {
            // A null filter accepts every cached contact.
            if (filter == null || ContactSearch.hitContacts(contact, filter)) {
                result.add(new ContactsContact(contact));
            }
        }
        return result;
    }
}
