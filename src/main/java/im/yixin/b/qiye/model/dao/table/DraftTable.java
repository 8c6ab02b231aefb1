/*
 * Defines the draft table, where each row holds one chat draft's content and extension for a
 * session under a login account, and builds the table's creation SQL. createTable returns the
 * table plus a unique index on sessionId and account. onUpgrade runs these statement by statement
 * when the old version is 0 or 1.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.nim.NimKit;

public class DraftTable extends SQLTable {

    /**
     * Column names shared by this schema and by DraftTableHelper's queries.
     */
    public final static class Columns extends SQLTable.BaseColumns {
        public static final String SESSIONID = "sessionId";

        public static final String CONTENT = "content";

        public static final String EXTENSION = "extension";

        public static final String ACCOUNT = "account"; // 登录账号
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.d("drafttable::onupgrade ==" + oldVersion);
        if (oldVersion == 0 || oldVersion == 1) {// 新建立表，或者版本1升级
            // execSQL runs one statement: the table and its unique index go one by one.
            for (String statement : createTable().split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }
    }

    @Override
    public String createTable() {
        Logger.d("drafttable::createtable....." + getName());
        // _id is the autoincrement key; the trailing UNIQUE (_id) repeats what the primary key
        // already enforces.
        StringBuffer sql = new StringBuffer().append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append("(")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(DraftTable.Columns.SESSIONID).append(" VARCHAR,").append(DraftTable.Columns.CONTENT)
                .append(" VARCHAR,")
                .append(DraftTable.Columns.ACCOUNT).append(" VARCHAR,")
                .append(DraftTable.Columns.EXTENSION).append(" VARCHAR,")
                .append("UNIQUE (").append("_id").append(")").append(");");
        // The unique index on (sessionId, account) lets an insert-or-replace overwrite the
        // existing draft for that session and account instead of adding a second row.
        sql.append(" CREATE UNIQUE INDEX myindex ON ").append(getName()).append("(")
                .append(DraftTable.Columns.SESSIONID).append(", ").append(DraftTable.Columns.ACCOUNT).append(");");
        return sql.toString();
    }

    @Override
    public String getName() {
        return "draft";
    }

    /**
     * Fills sessionId, content and the current account; the extension column is left out.
     */
    public static ContentValues getContentValueContactInfo(String sessionId, String content) {
        ContentValues values = new ContentValues();
        values.put(DraftTable.Columns.SESSIONID, sessionId);
        values.put(DraftTable.Columns.CONTENT, content);
        values.put(DraftTable.Columns.ACCOUNT, NimKit.getAccount());
        return values;
    }

}
