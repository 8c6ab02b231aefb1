package im.yixin.b.qiye.common.helper.contact;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;

/**
 * The first-time tip about the biz contacts: shown once, then remembered.
 */
public class ContactDialogHelper {

    /** The tip is being shown: it won't be shown again, and the contacts no longer count as new. */
    public static void onShowContactDialog() {
        FNPreferences.HAS_ENTER_BIZ_CONTACT.put(true);
    }
}
