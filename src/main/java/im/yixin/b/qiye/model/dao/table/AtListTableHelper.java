/*
 * Reads and writes team_at_msg through AppDbProvider, keyed by session and message id. Each method
 * returns early, doing nothing, when no NIM account is logged in: 0 for writes and an empty map
 * for queryAll. queryAll groups the stored message ids by session for callers that need the
 * mentions per conversation.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtListTableHelper {

    /**
     * Sends a parameterised INSERT through the provider's query path with the "sql" argument. It
     * returns the row count of the cursor that comes back, or -1 when the call throws or returns
     * no cursor.
     */
    static public long insert(String session, String msgId) {
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        long ret = -1;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(String.format("insert into %s (%s,%s) VALUES( ?, ?)", MatchURI.ATLIST.table.getName(),
                    AtListTable.Columns.SESSION, AtListTable.Columns.MSG_ID));
            Cursor c = dbProvider.query(MatchURI.ATLIST,
                    null, sb.toString(), new String[]{session, msgId}, "sql");
            if (c != null) {
                ret = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes every mention row for one session and returns the provider's delete count, or -1 if
     * the delete throws.
     */
    static public int delete(String session) {
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        String where = AtListTable.Columns.SESSION + "=?";
        int ret = -1;
        try {
            ret = dbProvider.delete(MatchURI.ATLIST, where, new String[]{session});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes the row for one message id and returns the provider's delete count, or -1 if the
     * delete throws.
     */
    static public int deleteMsgId(String msgId) {
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        String where = AtListTable.Columns.MSG_ID + "=?";
        int ret = -1;
        try {
            ret = dbProvider.delete(MatchURI.ATLIST, where, new String[]{msgId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a map from session to the message ids stored for it, keeping each list in cursor
     * order.
     */
    static public HashMap<String, List<String>> queryAll() {
        HashMap<String, List<String>> resultMap = new HashMap<>();
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return resultMap;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        Cursor c = dbProvider.query(MatchURI.ATLIST,
                new String[]{AtListTable.Columns.SESSION, AtListTable.Columns.MSG_ID}, null, null, null);
        while (c.moveToNext()) {
            String session = c.getString(c.getColumnIndex(AtListTable.Columns.SESSION));

            String uuid = c.getString(c.getColumnIndex(AtListTable.Columns.MSG_ID));

            List<String> uuidList = resultMap.get(session);
            // A session's list is created the first time the session appears, so sessions with no
            // rows are never keys in the map.
            if (uuidList == null) {
                uuidList = new ArrayList<>(1);
                resultMap.put(session, uuidList);
            }
            uuidList.add(uuid);
        }
        c.close();
        return resultMap;
    }
}
