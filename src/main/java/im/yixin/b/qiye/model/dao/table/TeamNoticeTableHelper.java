/*
 * Reads and writes the last read team notice id for the current account through AppDbProvider.
 * Both methods take the account from NimKit.getAccount(), so a record written under one account is
 * not found under another.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.nim.NimKit;

public class TeamNoticeTableHelper {

    /**
     * Returns the last_read_id stored for this team and the current account. It returns an empty
     * string when no row matches or the cursor is null; the value is a message id, not read_time.
     */
    public static String findNoticeLastTime(String teamid) {

        AppDbProvider provider = new AppDbProvider();
        // Order must match the placeholders in the selection below: teamid first, then account.
        String[] args = {teamid, NimKit.getAccount()};
        String lastime = "";
        Cursor cursor = provider.query(MatchURI.TEAMNOTICE, new String[]{TeamNoticeTable.Columns.TEAMID, TeamNoticeTable.Columns.ACCOUNT, TeamNoticeTable.Columns.LAST_READ_ID},
                TeamNoticeTable.Columns.TEAMID + "=" + "?" + " and " + TeamNoticeTable.Columns.ACCOUNT + "=" + "?", args, null);

        // Only the first matching row is read; the composite primary key allows at most one.
        if (cursor != null && cursor.moveToNext()) {
            lastime = cursor.getString(cursor.getColumnIndex(TeamNoticeTable.Columns.LAST_READ_ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        return lastime;
    }


    /**
     * 保存最后一次阅读的团队公告消息id
     */
    public static int addReadNoticeReadId(String teamid, String msgid) {

        AppDbProvider provider = new AppDbProvider();
        int result = 0;

        try {
            StringBuffer insert = new StringBuffer();
            // Builds "insert or replace into team_notice (account ,teamid ,last_read_id) values(
            // ?, ? ,?)"; since read_time is not listed, a replaced row ends up with its default 0.
            insert.append("insert or replace into ").append("team_notice").append(" (");
            insert
                    .append(TeamNoticeTable.Columns.ACCOUNT).append(" ,")
                    .append(TeamNoticeTable.Columns.TEAMID).append(" ,")
                    .append(TeamNoticeTable.Columns.LAST_READ_ID)
                    .append(") ").append("values( ?, ?" + " ,?").append(")");
            String[] args = {NimKit.getAccount(), teamid, msgid};

            // The statement goes to provider.query with "sql" in the sort-order slot. The result
            // is the returned cursor's row count, and stays 0 when the cursor is null or an
            // exception is caught below.
            Cursor cursor = provider.query(MatchURI.TEAMNOTICE, null, insert.toString(), args, "sql");

            if (cursor != null) {
                result = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return result;

    }
}
