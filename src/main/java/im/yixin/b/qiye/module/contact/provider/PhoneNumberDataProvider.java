/*
 * Turns cached phone-book contacts into type-6 ContactItems, filtered by a search query.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.contacts.ContactsCache;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据提供类
 */
public class PhoneNumberDataProvider {

    public static List<BaseContactItem> provider(SearchQuery query) {
        List<BaseContactItem> fixedItems = new ArrayList<>();
        // The result keeps the order in which the cache returns its contacts.
        for (PhoneContact c : query(query)) {
            fixedItems.add(createContactItem(c));
        }

        return fixedItems;
    }

    private static BaseContactItem createContactItem(final PhoneContact contact) {
        // Each PhoneContact is wrapped as a plain type-6 ContactItem with no overridden grouping
        // or ordering.
        return new ContactItem(contact, 6);
    }

    private static List<PhoneContact> query(SearchQuery query) {
        // With a null query every cached contact is wrapped and there is no cap. With a query only
        // hits are kept, and the loop stops as soon as 50 have been collected.
        List<? extends TelContact> tempContacts = ContactsCache.getInstance().getContacts();
        List<PhoneContact> contacts = new ArrayList<>();
        for (TelContact contact : tempContacts) {
            if (query == null || ContactSearch.hitPhoneContact(contact, query)) {
                contacts.add(new PhoneContact(contact));
            }
            if (query != null && contacts.size() >= 50) {
                break;
            }
        }
        return contacts;
    }

}
