/*
 * Stores, replaces, deletes and reads one reply draft per session key in the reply draft table via
 * AppDbProvider.
 */
package im.yixin.business.qiye.module.session.teamMsgReply.draft;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;

/**
 * 增删查
 */

public class ReplyDraftDao {

    /**
     * These names must match the columns that ReplyDraftTable creates.
     */
    private  static final String[] COLUMNS = {"replied_msg_id","replied_msg_user_id","replied_msg_content"};

    public static boolean insert(String sessionKey, RepliedMsg repliedMsg) {
        AppDbProvider db = new AppDbProvider();
        // Since session_key is the primary key, this replaces any existing draft for the same
        // session.
        long l = db.insertOrReplace(MatchURI.TEAM_MSG_REPLY_DRAFT,
                ReplyDraftTable.toContentValues(sessionKey, repliedMsg));
        return l > 0L;
    }

    public static boolean delete(String sessionKey) {
        // An empty key returns false without touching the database.
        if (TextUtils.isEmpty(sessionKey)) return false;

        AppDbProvider db = new AppDbProvider();
        int deleteCount = db.delete(MatchURI.TEAM_MSG_REPLY_DRAFT, "session_key=?",
                new String[] { sessionKey });
        return deleteCount > 0;
    }

    public static RepliedMsg query(String sessionKey) {
        if (TextUtils.isEmpty(sessionKey)) return null;

        AppDbProvider db = new AppDbProvider();
        // The final "1" limits the query to at most one row.
        Cursor cursor = db.query(MatchURI.TEAM_MSG_REPLY_DRAFT, COLUMNS, "session_key=?",
                new String[] { sessionKey }, null, "1");

        RepliedMsg repliedMsg = null;
        // A non-null cursor always yields a RepliedMsg, even with no rows, and then its fields are
        // left unset. Null comes back only for an empty key or a null cursor.
        if (cursor != null) {
            repliedMsg = new RepliedMsg();
            while (cursor.moveToNext()) {
                repliedMsg.setMsgId(cursor.getString(cursor.getColumnIndex("replied_msg_id")));
                repliedMsg.setUid(cursor.getString(cursor.getColumnIndex("replied_msg_user_id")));
                repliedMsg.setSource(cursor.getString(cursor.getColumnIndex("replied_msg_content")));
            }
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return repliedMsg;
    }

}
