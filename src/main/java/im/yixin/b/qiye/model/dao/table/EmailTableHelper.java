/*
 * Reads and writes email rows through AppDbProvider at MatchURI.EMAIL, looking single rows up by
 * their mid column. Each public method builds its own provider, runs one insert, delete, update or
 * query, and catches any exception, logging it and returning null, zero or an empty list instead
 * of throwing. Query methods close their cursor through closeCursor in a finally block, and
 * generateEmail turns one cursor row into an Email. No state is kept between calls, so they can be
 * made in any order.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.work.email.Email;

import java.util.ArrayList;
import java.util.List;

public class EmailTableHelper {
    private static final String TAG = "EmailTableHelper";
    
    /**
     * A null email is ignored; otherwise EmailTable.getContentValues supplies the column values
     * for the new row.
     */
    public static void insert(Email email) {
        if (email == null) {
            return;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            dbProvider.insert(MatchURI.EMAIL, EmailTable.getContentValues(email));
        } catch (Exception e) {
            Logger.e(TAG, "insert " + e.getMessage());
        }
    }
    
    /**
     * Removes every row whose mid equals the argument; when none match, nothing changes and
     * nothing is logged.
     */
    public static void delete(String mid) {
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            dbProvider.delete(MatchURI.EMAIL, "mid=?",
                        new String[] {mid});
        } catch (Exception e) {
            Logger.e(TAG, "delete " + e.getMessage());
        }
    }
    
    public static void deleteAll() {
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            // Null selection and null arguments match all rows, so this empties the email table.
            dbProvider.delete(MatchURI.EMAIL, null, null);
        } catch (Exception e) {
            Logger.e(TAG, "deleteAll " + e.getMessage());
        }
    }
    
    /**
     * Sets read to 1 for the matching mid, which takes that email out of the read=0 count in
     * getUnreadCount.
     */
    public static void updateReadState(String mid) {
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            ContentValues cv = new ContentValues();
            cv.put("read", 1);
            dbProvider.update(MatchURI.EMAIL, cv,
                        "mid=?", new String[] {mid});
        } catch (Exception e) {
            Logger.e(TAG, "delete " + e.getMessage());
        }
    }
    
    /**
     * Returns attach_url from the first row with this mid, or null when there is no cursor, no row
     * or an exception; the early returns still pass through finally, so the cursor is closed on
     * every path.
     */
    public static String getAttachUrl(String mid) {
        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            cursor = dbProvider.query(MatchURI.EMAIL, EmailTable.selections,
                        "mid=?", new String[] {mid}, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex(
                            "attach_url"));
            }
            return null;
        } catch (Exception e) {
            Logger.e(TAG, "getAttachUrl " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Same lookup as getAttachUrl but returns msg_id; no sort order is given, so if several rows
     * share a mid, the database picks which comes first.
     */
    public static String getMsgIdByMid(String mid) {
        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            cursor = dbProvider.query(MatchURI.EMAIL, EmailTable.selections,
                        "mid=?", new String[] {mid}, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex(
                            "msg_id"));
            }
            return null;
        } catch (Exception e) {
            Logger.e(TAG, "getMsgIdByMid " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Overwrites attach_url on rows with this mid; a null attachUrl is stored as SQL NULL.
     */
    public static void updateAttachUrl(String mid, String attachUrl) {
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            ContentValues cv = new ContentValues();
            cv.put("attach_url", attachUrl);
            dbProvider.update(MatchURI.EMAIL, cv,
                        "mid=?", new String[] {mid});
        } catch (Exception e) {
            Logger.e(TAG, "updateAttachUrl " + e.getMessage());
        }
    }
    
    /**
     * Sorting by sentdate desc means that when several rows share a mid, the one with the latest
     * sentdate becomes the Email; null covers the missing-cursor, no-row and exception cases.
     */
    public static Email getEmailByMid(String mid) {
        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            cursor = dbProvider.query(MatchURI.EMAIL, EmailTable.selections,
                        "mid=?", new String[] {mid}, "sentdate desc");
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                return generateEmail(cursor);
            }
            return null;
        } catch (Exception e) {
            Logger.e(TAG, "getEmailList " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Returns all emails, newest sentdate first. The list exists before the query runs, so a
     * failure yields an empty list, or the rows read so far if it fails partway, but never null.
     */
    public static List<Email> getEmailList(){
        AppDbProvider dbProvider = new AppDbProvider();
        List<Email> emailList = new ArrayList<Email>();
        Cursor cursor = null;
        try {
            cursor = dbProvider.query(MatchURI.EMAIL, EmailTable.selections,
                        null, null, "sentdate desc");
            while (cursor != null && cursor.moveToNext()) {
                emailList.add(generateEmail(cursor));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getEmailList " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return emailList;
    }
    
    /**
     * Reads fields by column name from the current row, so the caller must already have moved onto
     * a row, and EmailTable.selections must include all eleven columns read here; any exception
     * goes to the caller's catch.
     */
    private static Email generateEmail(Cursor cursor) {
        Email email = new Email();
        email.setMid(cursor.getString(cursor.getColumnIndex(
                    "mid")));
        email.setTimetag(cursor.getLong(cursor.getColumnIndex(
                    "timetag")));
        email.setSentDate(cursor.getLong(cursor.getColumnIndex(
                    "sentdate")));
        email.setFrom(cursor.getString(cursor.getColumnIndex(
                    "from_acount")));
        email.setTo(cursor.getString(cursor.getColumnIndex(
                    "to_acount")));
        email.setSubject(cursor.getString(cursor.getColumnIndex(
                    "subject")));
        email.setAttachment(cursor.getInt(cursor.getColumnIndex(
                    "attachment")));
        email.setContent(cursor.getString(cursor.getColumnIndex(
                    "content")));
        email.setIsRead(cursor.getInt(cursor.getColumnIndex(
                    "read")));
        email.setAttachUrl(cursor.getString(cursor.getColumnIndex(
                    "attach_url")));
        email.setMsgId(cursor.getString(cursor.getColumnIndex(
                    "msg_id")));
        return email;
    }
    
    /**
     * Counts rows whose read column is 0 from the size of the query result; getCount runs before
     * finally closes the cursor, and 0 comes back for a null cursor or any exception.
     */
    public static int getUnreadCount() {
        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            cursor = dbProvider.query(MatchURI.EMAIL, EmailTable.selections,
                        "read=?", new String[] {"0"}, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            Logger.e(TAG, "getUnreadCount " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }
    
    /**
     * Accepts a null cursor and catches errors from close, so a failing close inside a finally
     * block cannot replace the value a query method is returning.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.e(TAG, "closeCursor  " + e.getMessage());
            }
        }
    }
}
