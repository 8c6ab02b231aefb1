/*
 * Builds the unfiltered frequent-contacts list. It takes database often-contacts deduplicated by
 * guid and wraps each as a type-1 ContactItem. Special often contacts follow, and a trailing
 * often-contact label is added when anything was collected.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItemFactory;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.search.SpecialContactHelper;
import im.yixin.qiye.module.recent.FileAssistant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OftenContactsDataProvider {

    public static List<BaseContactItem> provider() {
        // Returns an empty list until the visible timetag is non-zero.
        if (AccountPrefs.getUpdateVisibleTimetag() == 0)
            return new ArrayList<>(0);

        List<BaseContactItem> oftenContacts = new ArrayList<>();
        List<ContactsContact> contacts = query();
        boolean addMessageAssistant = AccountPrefs.isCloseClientFileAssistantOpen();
        // In this loop, the contact that FileAssistant reports as the current account is dropped
        // unless isCloseClientFileAssistantOpen is true.
        for (ContactsContact contact : contacts) {

            // 开关未开启时跳过当前账号
            if (FileAssistant.isCurrentAccount(contact.getContactId()) && !addMessageAssistant)
                continue;
            oftenContacts.add(new ContactItem(contact, 1));
        }

        oftenContacts.addAll(SpecialContactHelper.getSpecialOftenContact());

        // 非空时追加常用联系人标签
        if (oftenContacts.size() > 0) {
            // The label goes last, so even a list holding only special contacts ends with it.
            oftenContacts.add(LabelItemFactory.createOftenContact());
        }
        return oftenContacts;
    }


    private static List<ContactsContact> query() {
        List<Contact> queryFinally = ContactTableHelper.getOftenContacts();

        List<ContactsContact> oftenContacts = new ArrayList<>(queryFinally.size());

        Set<String> uids = new HashSet<>();

        for (Contact q : queryFinally) {
            // HashSet.add returns false for a repeated guid, so only the first contact with each
            // guid is kept, in database order.
            if (uids.add(q.getGuid())) {
                oftenContacts.add(new ContactsContact(q));
            }
        }

        return oftenContacts;
    }
}
