package im.yixin.b.qiye.model.account;

import android.content.Context;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;

/**
 * The logged-in account as the web and upgrade code ask for it.
 */
public class AccountHelper {

    public static Context getContext() {
        return AppState.getContext();
    }

    public static String getUserId() {
        return AppState.getAccount();
    }

    public static String getEmail() {
        return AppState.getEmail();
    }

    /**
     * The guid of the current user's contact, or null while the contact is not known.
     */
    public static String getCurrentGuid() {
        Contact contact = ContactsDataCache.getInstance().getContact(AppState.getAccount());
        return contact == null ? null : contact.getGuid();
    }
}
