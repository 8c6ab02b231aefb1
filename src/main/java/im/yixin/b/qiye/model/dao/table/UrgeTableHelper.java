/*
 * Wraps AppDbProvider calls on the urge table: adding one record, removing all records of a
 * session, and loading every record back as UrgeRecord objects. Each public method creates its own
 * provider, catches exceptions and logs them, so failures do not reach the caller; a failed read
 * yields an empty or partial list.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.session.urge.UrgeRecord;

import java.util.ArrayList;
import java.util.List;

public class UrgeTableHelper {

    private static final String TAG = "UrgeTableHelper";

    public static void insert(UrgeRecord record) {

        // Null records are ignored without logging.
        if (record == null) {
            return;
        }

        AppDbProvider provider = new AppDbProvider();
        try {
            provider.insert(MatchURI.URGE, UrgeTable.getContentValues(record));
        } catch (Exception e) {
            Logger.error(TAG, "insert " + e.getMessage());
        }
    }


    public static void delete(String sessionId) {
        AppDbProvider provider = new AppDbProvider();
        try {
            // Removes every row whose session matches, since the table has no key and a session
            // can hold several rows.
            provider.delete(MatchURI.URGE, UrgeTable.Columns.SESSION + "=?", new String[]{sessionId});
        } catch (Exception e) {
            Logger.error(TAG, "delete " + e.getMessage());
        }
    }

    /**
     * Returns a new list, empty when nothing is stored or the query fails; if an exception occurs
     * partway through, the rows read so far are kept.
     */
    public static List<UrgeRecord> getUrgeList() {
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = null;
        List<UrgeRecord> recordList = new ArrayList<>();
        try {
            cursor = provider.query(MatchURI.URGE, UrgeTable.selections, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                UrgeRecord urgeRecord = generateUrgeItem(cursor);
                recordList.add(urgeRecord);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getUrgeList " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return recordList;
    }


    /**
     * Columns are looked up by name, so the cursor must project session, msg_id and time, as
     * UrgeTable.selections does; extra is fetched but not copied.
     */
    private static UrgeRecord generateUrgeItem(Cursor cursor) {
        UrgeRecord record = new UrgeRecord();
        record.setSessionId(cursor.getString(cursor.getColumnIndex(UrgeTable.Columns.SESSION)));
        record.setUuid(cursor.getString(cursor.getColumnIndex(UrgeTable.Columns.MSGID)));
        record.setTime(cursor.getLong(cursor.getColumnIndex(UrgeTable.Columns.TIME)));
        return record;
    }

    /**
     * Close errors are logged rather than thrown, so the finally block in getUrgeList cannot
     * replace the list with an exception.
     */
    private static void closeCursor(final Cursor c) {
        try {
            if (c != null)
                c.close();
        } catch (Exception e) {
            Logger.error(TAG, "closeCursor  " + e.getMessage());
        }
    }

}
