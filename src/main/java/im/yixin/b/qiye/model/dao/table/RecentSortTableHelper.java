/*
 * Stores and reads recent_sort rows for the account returned by NimKit.getAccount. Every method
 * binds that account as the account column, and it must be non-empty for anything to be written or
 * read. insert and its two wrappers record a contact's time under TYPE_CLEAR or TYPE_STICKTOP with
 * an insert-or-replace statement. delete removes one contact-and-type row, and queryAll returns
 * all of the account's rows as RecentSortBean objects.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话的排列
 * 按当前账号读写
 */
public class RecentSortTableHelper {

    /**
     * Returns 0 when there is no account and -1 on an exception or a null cursor. Otherwise it
     * returns the row count of the cursor the provider hands back for the statement. Because the
     * key is account, contactId and type, a second call for the same contact and type keeps only
     * the later time.
     */
    public static long insert(String contactId, long time, int type) {
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }
        long insert = -1;
        AppDbProvider dbProvider = new AppDbProvider();
        try {

            StringBuffer sql = new StringBuffer();
            sql.append("insert or replace into ")
                    .append("recent_sort")
                    .append(" (").append(RecentSortTable.Columns.ACCOUNT).append(" ,")
                    .append(RecentSortTable.Columns.CONTACTID).append(" ,")
                    .append(RecentSortTable.Columns.TIME).append(" ,")
                    .append(RecentSortTable.Columns.TYPE).append(") ")
                    .append("VALUES(")
                    .append(" ?, ?, ?, ?")
                    .append(")");
            String sqlString = sql.toString();

            // The bind values' order must match the column list above: account, contactId, time, type.
            Cursor cursor = dbProvider.query(MatchURI.RECENTSORT, null, sqlString, new String[]{NimKit.getAccount(), contactId, time + "", type + ""}, "sql");
            if (cursor != null) {
                insert = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert;

    }

    /**
     * Records the time under TYPE_CLEAR; for example, insert("c1", 1000) binds the account, "c1",
     * "1000" and "1".
     */
    public static long insert(String contactId, long time) {
        return insert(contactId, time, RecentSortTable.TYPE_CLEAR);

    }

    /**
     * Records the time under TYPE_STICKTOP, in a row kept separately from the contact's TYPE_CLEAR
     * row.
     */
    public static long insertWithStickTopCancel(String contactId, long time) {
        return insert(contactId, time, RecentSortTable.TYPE_STICKTOP);
    }

    /**
     * Removes only the row for this account, contact and type. Returns 0 when there is no account,
     * otherwise the provider's deleted count, or -1 on an exception.
     */
    public static int delete(String contactId, int type) {
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        int delete = -1;
        try {
            delete = dbProvider.delete(MatchURI.RECENTSORT, RecentSortTable.Columns.ACCOUNT + "=? and " + RecentSortTable.Columns.CONTACTID + "=? and " + RecentSortTable.Columns.TYPE + "=? ", new String[]{NimKit.getAccount(), contactId, type + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return delete;
    }


    public static List<RecentSortBean> queryAll() {
        List<RecentSortBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return result;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        // No sort order is requested, so callers must not depend on the order of the returned
        // beans.
        Cursor cursor = dbProvider.query(MatchURI.RECENTSORT, new String[]{RecentSortTable.Columns.ACCOUNT,
                        RecentSortTable.Columns.CONTACTID, RecentSortTable.Columns.TIME, RecentSortTable.Columns.TYPE},
                RecentSortTable.Columns.ACCOUNT + "=?", new String[]{NimKit.getAccount()},
                null);
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex(RecentSortTable.Columns.CONTACTID));
            long time = cursor.getLong(cursor.getColumnIndex(RecentSortTable.Columns.TIME));
            int type = cursor.getInt(cursor.getColumnIndex(RecentSortTable.Columns.TYPE));
            result.add(new RecentSortBean(contactId, time, type));
        }
        cursor.close();

        return result;

    }


    /**
     * Holds one row: id carries the contactId column, and the two-argument constructor sets type
     * to TYPE_CLEAR.
     */
    public final static class RecentSortBean {
        public String id;
        public long time;
        public int type;

        public RecentSortBean(String id, long time, int type) {
            this.id = id;
            this.time = time;
            this.type = type;
        }

        public RecentSortBean(String id, long time) {
            this.id = id;
            this.time = time;
            this.type = RecentSortTable.TYPE_CLEAR;
        }
    }
}
