/*
 * Reads the device address book into a flat list of name-and-phone records. A single shared
 * instance keeps the Context from the first getInstance call. getContacts delegates to
 * queryContacts, which runs two levels of ContentResolver queries: one over all contacts, then one
 * per contact over that contact's phone rows. A contact with several distinct numbers yields
 * several records that share the same name. When the contacts permission is missing, the result is
 * an empty list rather than an exception.
 */
package im.yixin.qiye.common.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;

import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactLoader {

    public static final String[] PROJECTION = new String[]{
            ContactsContract.Data.RAW_CONTACT_ID,
    };

    /**
     * Resolved once, when the class is first loaded, through AppState, so it reflects the string
     * resources at that moment.
     */
    public static final String INPUT_PHONE_HINT = AppState.getStringRes(R.string.input_phone_meeting);

    private static ContactLoader sInstance;

    private Context context;

    /**
     * The first call creates the instance; the Context passed to later calls is ignored, so the
     * first caller's Context is used for every query.
     */
    public static ContactLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactLoader(context);
        }
        return sInstance;
    }

    private ContactLoader(Context context) {
        this.context = context;
    }

    public List<TelContact> getContacts() {
        return queryContacts();
    }

    public synchronized List<TelContact> queryContacts() {
        // Runtime permission is only checked from Android 6.0 on, since earlier versions grant it
        // at install time.
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M) &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return new ArrayList<>();
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
        } catch (Exception e) {
            // If the query throws, the cursor stays null and the method falls through to return an
            // empty list.
            e.printStackTrace();
        }

        List<TelContact> tContact = new ArrayList<>();

        if (cursor != null) {
            Cursor cpCursor;
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));

                // Filtering by CONTACT_ID returns only this contact's phone rows; one such query
                // runs per contact, so the cost grows with the size of the address book.
                cpCursor = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                                + contactId, null, null);
                if (cpCursor != null) {
                    Set<String> cacheNumber = new HashSet<>();
                    int num = 0;
                    // Keeps at most ten numbers per contact: num counts only numbers actually
                    // added, so after the tenth add num is 10 and the loop stops. Empty and
                    // repeated numbers don't count toward the cap.
                    while (cpCursor.moveToNext()
                            && num <= 9) {
                        String phone = cpCursor
                                .getString(cpCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (StringUtils.isEmpty(phone)) {
                            //illegal contact
                            continue;
                        }
                        // Strips dashes and spaces so that formatting variants compare equal; e.g.
                        // "12-34 56" and "123456" both become "123456", and the second is dropped
                        // as a duplicate.
                        phone = phone.replace("-", "").replace(" ", "");
                        // The set is per contact, so the same number stored under two different
                        // contacts still yields two records.
                        if (cacheNumber.contains(phone)) {
                            continue;
                        }
                        TelContact contact = new TelContact();
                        contact.setName(displayName);
                        contact.setPhone(phone);
                        tContact.add(contact);
                        cacheNumber.add(phone);
                        num++;
                    }
                    closeCursor(cpCursor);
                    cacheNumber.clear();
                }
            }
            closeCursor(cursor);
        }

        return tContact;
    }

    private void closeCursor(final Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }
}
