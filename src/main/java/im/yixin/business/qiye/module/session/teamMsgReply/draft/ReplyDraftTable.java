/*
 * Defines the reply draft table, keyed by session key with the replied message's id, content and
 * sender id, and maps a RepliedMsg to a row for ReplyDraftDao.
 */
package im.yixin.business.qiye.module.session.teamMsgReply.draft;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.model.dao.table.SQLTable;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;

/**
 * 数据库创建
 */

public class ReplyDraftTable extends SQLTable {

    private static final String TABLE_NAME = "reply_msg_draft";
    private static final String COL_SESSION_KEY = "session_key";
    private static final String COL_MSG_ID = "replied_msg_id";
    private static final String COL_MSG_CONTENT = "replied_msg_content";
    private static final String COL_MSG_USER_ID = "replied_msg_user_id";

    @Override
    public String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ").append(TABLE_NAME).append(" (");
        // Making session_key the primary key limits each session to one draft row.
        builder.append(COL_SESSION_KEY).append(" varchar primary key,").append(COL_MSG_ID).append(" varchar,");
        builder.append(COL_MSG_CONTENT).append(" varchar,").append(COL_MSG_USER_ID).append(" varchar").append(");");
        return builder.toString();
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading reruns the "if not exists" create, so an existing table keeps its old layout
        // and data.
        db.execSQL(createTable());
    }

    /**
     * Every value is stored as a string column; a null field is stored as NULL.
     */
    public static ContentValues toContentValues(String sessionKey, RepliedMsg repliedMsg) {
        ContentValues values = new ContentValues();
        values.put(COL_SESSION_KEY, sessionKey);
        values.put(COL_MSG_ID, repliedMsg.getMsgId());
        values.put(COL_MSG_USER_ID, repliedMsg.getUid());
        values.put(COL_MSG_CONTENT, repliedMsg.getSource());
        return values;
    }

}
