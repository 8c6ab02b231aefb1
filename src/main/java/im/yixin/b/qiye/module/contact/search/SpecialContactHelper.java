package im.yixin.b.qiye.module.contact.search;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊联系人助手类
 */
public class SpecialContactHelper {

    /**
     * 获取常用的特殊联系人
     */
    public static List<BaseContactItem> getSpecialOftenContact() {
        String oftenContact = AccountPrefs.getSpecialOftenContact();
        List<BaseContactItem> itemList = new ArrayList<BaseContactItem>();

        List<ContactsContact> specialContactList = new ArrayList<ContactsContact>();
        JSONObject obj = JSONObject.parseObject(oftenContact);
        boolean fileAssistantOpen = AccountPrefs.isCloseClientFileAssistantOpen();
        for (SpecialContactEnum contact : SpecialContactEnum.values()) {
            // The often-used pref is a JSON object keyed by each entry's guid, and only the value
            // 1 counts; with {"g":0} or no "g" key, the entry whose guid is g is skipped.
            if (!obj.containsKey(contact.getGuid()) || obj.getInteger(contact.getGuid()) != 1) {
                continue;
            }
            if (contact == SpecialContactEnum.BIZ_NEWS) {
                if (AccountPrefs.isShowBizNews()) {
                    // A null query makes addSpeciaItem add the entry unfiltered, so the result
                    // keeps enum declaration order.
                    addSpeciaItem(contact, specialContactList, null);
                }
            } else if (contact == SpecialContactEnum.FILE_ASSISTANT) {
                if (fileAssistantOpen) {
                    addSpeciaItem(contact, specialContactList, null);
                }
            } else {
                addSpeciaItem(contact, specialContactList, null);
            }
        }

        for (ContactsContact contact : specialContactList) {
            itemList.add(new ContactItem(contact, 1));
        }

        return itemList;
    }

    public static void filterSpecialContact(List<ContactsContact> contactList, SearchQuery query) {
        // 文件助手
        boolean fileAssistantOpen = AccountPrefs.isCloseClientFileAssistantOpen();

        // Unlike getSpecialOftenContact, the often-used flag is ignored here, so every enum entry
        // is a candidate. Matches are appended after whatever the caller's list already holds.
        for (SpecialContactEnum contact : SpecialContactEnum.values()) {
            if (contact == SpecialContactEnum.FILE_ASSISTANT && !fileAssistantOpen) {
                continue;
            }
            if (contact == SpecialContactEnum.BIZ_NEWS) {
                if (AccountPrefs.isShowBizNews()) {
                    addSpeciaItem(contact, contactList, query);
                }
            } else {
                addSpeciaItem(contact, contactList, query);
            }
        }
    }

    /**
     * 文件助手 (when it is open) matching the filter
     */
    public static void addFileAsideItem(List<ContactsContact> contactList, SearchQuery query) {
        if (AccountPrefs.isCloseClientFileAssistantOpen()) {
            addSpeciaItem(SpecialContactEnum.FILE_ASSISTANT, contactList, query);
        }
    }

    /**
     * 系统通知 matching the filter
     */
    public static void addSystemMsgItem(List<ContactsContact> contactList, SearchQuery query) {
        addSpeciaItem(SpecialContactEnum.SYSTEM_NOTIFY, contactList, query);
    }

    /**
     * A new Contact is built on each call and the list is not searched first, so calling this
     * twice for one entry and list adds it twice.
     */
    private static void addSpeciaItem(final SpecialContactEnum contactEnum, List<ContactsContact> contactList, SearchQuery query) {
        Contact contact = new Contact();
        contact.setUserId(contactEnum.getUserId());
        contact.setName(contactEnum.getName());
        contact.setVisible(1);
        contact.setEmail("");
        // With a null query or an empty keyword there is no filter, so the entry is added.
        if (query == null || TextUtils.isEmpty(query.keyword)) {
            contactList.add(new ContactsContact(contact));
            return;
        }

        if (ContactSearch.hitContacts(contact, query)) {
            contactList.add(new ContactsContact(contact));
        }
    }

    /**
     * Parses the stored JSON again on each call and is true only when the entry's guid maps to 1.
     */
    public static final boolean isOften(SpecialContactEnum contact) {
        String oftenContact = AccountPrefs.getSpecialOftenContact();
        JSONObject obj = JSONObject.parseObject(oftenContact);
        return obj.containsKey(contact.getGuid()) && obj.getInteger(contact.getGuid()) == 1;
    }
}
