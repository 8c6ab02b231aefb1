/*
 * Reads and writes rows of the notices table through AppDbProvider, always addressed with
 * MatchURI.NOTICE. Writes turn a Notice into column values with
 * NoticeTable.getContentValuesByNotice and match rows with an "id=?" clause bound to the id as
 * text. The upsert methods call hasNotice first to choose between an update and an insert. Notice
 * reads sort by createtime descending and rebuild each Notice from the id, url, createname,
 * createtime, creator and state columns. Each call creates its own provider, so calls share no
 * state, and exceptions caught in the try blocks fall back to an empty, null, false or -1 result.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.work.importantnotice.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticesTableHelper {

    private static final String TAG = "NoticesTableHelper";

    /**
     * Upserts each notice in list order, with one existence query per notice followed by an update
     * or an insert. The loop does not run in a transaction, so an exception, for example from a
     * null element, ends it early: notices already written stay written and the rest are skipped.
     * A null list does nothing.
     */
    public static void insertOrUpdate(List<Notice> notices) {

        if (notices == null) {
            return;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            for (Notice notice : notices) {

                if (hasNotice(notice.getId())) {// 如果已经存在则进行更新操作
                    dbProvider.update(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice), "id=?", new String[]{notice.getId() + ""});

                } else {// 如果不存在进行插入操作
                    dbProvider.insert(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice));

                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "insertOrUpdate " + e.getMessage());
        }
    }

    /**
     * Inserts every notice without the existence check that insertOrUpdate makes. An exception
     * stops the loop and leaves the earlier inserts in place.
     */
    public static void insert(List<Notice> notices) {

        if (notices == null) {
            return;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            for (Notice notice : notices) {
                dbProvider.insert(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice));
            }
        } catch (Exception e) {
            Logger.e(TAG, "inser " + e.getMessage());
        }
    }
    /**
     * Single-notice form of the list upsert: a null notice is ignored, otherwise hasNotice decides
     * between an update by id and an insert.
     */
    public static void insertOrUpdate(Notice notice) {

        if (notice == null) {
            return;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            if (hasNotice(notice.getId())) {// 如果已经存在则进行更新操作
                dbProvider.update(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice), "id=?", new String[]{notice.getId() + ""});

            } else {// 如果不存在进行插入操作

                dbProvider.insert(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice));
            }
        } catch (Exception e) {
            Logger.e(TAG, "insertOrUpdate " + e.getMessage());
        }
    }
    /**
     * Returns the number of rows the provider reports as deleted for this id, or -1 when the
     * delete throws.
     */
    public static int deleteById(long id) {
        AppDbProvider dbProvider = new AppDbProvider();
        int delete = -1;
        try {
            delete = dbProvider.delete(MatchURI.NOTICE, "id=?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delete;
    }
    public static int deleteAll() {
        AppDbProvider dbProvider = new AppDbProvider();
        int delete = -1;
        try {
            // A null selection and null arguments match every row, so this clears the whole table.
            // The result is the provider's deleted count, or -1 on an exception.
            delete = dbProvider.delete(MatchURI.NOTICE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delete;
    }
    /**
     * Updates by id without checking that the row exists, so when no row matches, nothing is
     * written and nothing is inserted.
     */
    public static void update(Notice notice) {
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            dbProvider.update(MatchURI.NOTICE, NoticeTable.getContentValuesByNotice(notice), "id=?", new String[]{notice.getId() + ""});

        } catch (Exception e) {
            Logger.e(TAG, "update " + e.getMessage());
        }
    }
    /**
     * 该数据是存在
     *
     * @return true为存在
     */
    public static boolean hasNotice(long id) {
        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cursor = dbProvider.query(MatchURI.NOTICE, new String[]{"id"}, "id=?", new String[]{id + ""}, null);
        try {
            // Zero rows gives false. If the query returned null, getCount throws inside the try,
            // the exception is logged, and the method also returns false.
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "hasNotice " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return false;
    }
    public static List<Notice> getNoticesList() {
        AppDbProvider dbProvider = new AppDbProvider();
        // An empty table or a null cursor yields an empty list. If reading a row throws, the rows
        // already read are returned.
        Cursor cursor = dbProvider.query(MatchURI.NOTICE, NoticeTable.selections, null, null, "createtime DESC");
        List<Notice> notices = new ArrayList<Notice>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                Notice notice = new Notice();
                notice.setId(cursor.getLong(cursor.getColumnIndex("id")));
                notice.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                notice.setCreateName(cursor.getString(cursor.getColumnIndex("createname")));
                notice.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                notice.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notice.setState(cursor.getInt(cursor.getColumnIndex("state")));
                notices.add(notice);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return notices;
    }
    /**
     * Returns the notice with the largest createtime, or null when the table is empty or reading
     * fails. It queries every row in the same order as getNoticesList and builds only the first.
     */
    public static Notice getTopNotic() {
        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cursor = dbProvider.query(MatchURI.NOTICE, NoticeTable.selections, null, null, "createtime DESC");
        Notice notice = null;
        try {
            if (cursor.moveToFirst()) {
                notice = new Notice();
                notice.setId(cursor.getLong(cursor.getColumnIndex("id")));
                notice.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                notice.setCreateName(cursor.getString(cursor.getColumnIndex("createname")));
                notice.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                notice.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notice.setState(cursor.getInt(cursor.getColumnIndex("state")));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return notice;
    }
    public static List<Notice> getNoticesList(int count) {
        AppDbProvider dbProvider = new AppDbProvider();
        // The limit is appended to the order clause. A count of 5 gives "createtime DESC limit 5",
        // which returns at most the five newest notices. A count of 0 returns none, and SQLite
        // treats a negative limit as no limit.
        String subSql = " limit " + count;
        Cursor cursor = dbProvider.query(MatchURI.NOTICE, NoticeTable.selections, null, null, "createtime DESC" + subSql);
        List<Notice> notices = new ArrayList<Notice>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                Notice notice = new Notice();
                notice.setId(cursor.getLong(cursor.getColumnIndex("id")));
                notice.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                notice.setCreateName(cursor.getString(cursor.getColumnIndex("createname")));
                notice.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                notice.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notice.setState(cursor.getInt(cursor.getColumnIndex("state")));
                notices.add(notice);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return notices;
    }


    public static long count() {
        AppDbProvider dbProvider = new AppDbProvider();
        // The count comes from the cursor size, and the order clause has no effect on it. A null
        // cursor counts as 0.
        Cursor cursor = dbProvider.query(MatchURI.NOTICE, NoticeTable.creaters, null, null, "createtime DESC");
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        closeCursor(cursor);

        return count;
    }

    public static ArrayList<String> getNoticeCreators(int count) {
        AppDbProvider dbProvider = new AppDbProvider();
        // The whole statement goes in the selection argument, with "sql" as the last argument, the
        // same form RecentSortTableHelper.insert uses. Grouping by the createname and creator pair
        // and ordering by each group's latest createtime gives one name per pair, most recent
        // first, capped at count. For example, notices by A at times 5 and 9 and by B at time 7
        // give A, then B.
        Cursor cursor = dbProvider.query(MatchURI.NOTICE, null, "SELECT DISTINCT createname,creator, MAX(createtime) AS createtime" +
                " FROM notices GROUP BY createname,creator ORDER BY createtime DESC LIMIT ?", new String[]{String.valueOf(count)}, "sql");
        ArrayList<String> creators = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                creators.add(cursor.getString(cursor.getColumnIndex("createname")));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return creators;
    }

    /**
     * Closes a cursor that may be null; a failure while closing is only logged.
     */
    private static void closeCursor(Cursor cursor) {
        if (null != cursor) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.e(TAG, "closeCursor  " + e.getMessage());
            }
        }
    }
}
