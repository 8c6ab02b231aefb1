/*
 * Describes a SQLite table keyed by session id, so it holds at most one row per session, with the
 * session type and the time the user left it in ms. getName and createTable supply the table's
 * name and DDL, and an upgrade only reruns that DDL.
 */
package im.yixin.b.qiye.module.session.unread.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.model.dao.table.SQLTable;

/**
 * When the user last left each session (session id and type, exit time in ms).
 */
public class SessionExitTable extends SQLTable {

    public static final String TABLE_NAME = "session_exit_timestamp";
    public static final String COL_SESSION_ID = "session_id";
    public static final String COL_SESSION_TYPE = "session_type";
    public static final String COL_EXIT_TIME = "exit_time";

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String createTable() {
        return "create table if not exists " + TABLE_NAME + " (" + COL_SESSION_ID + " varchar primary key,"
                + COL_SESSION_TYPE + " integer," + COL_EXIT_TIME + " long);";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of "if not exists", an existing table and its rows stay as they are.
        db.execSQL(createTable());
    }
}
