/*
 * Defines the team_at_msg table, which holds one row per mentioned message: the message id as
 * primary key and the session it belongs to. On upgrade it makes sure the table exists and, for
 * databases older than version 12, moves rows out of a legacy at_list table.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;

/**
 * Table definition that SQLTable callers use through getName, createTable and onUpgrade.
 */
public class AtListTable extends SQLTable {

    public AtListTable() {
    }

    public static final class Columns extends BaseColumns {
        public static final String MSG_ID = "msgid";
        public static final String SESSION = "session";
    }

    @Override
    public String getName() {
        return "team_at_msg";
    }

    @Override
    public String createTable() {
        Logger.debug("createtable....." + getName());
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append(Columns.MSG_ID)
                .append(" VARCHAR PRIMARY KEY,")
                .append(Columns.SESSION)
                .append(" VARCHAR")
                .append(")")
                .toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("atonupgrade ==" + oldVersion);
        // Runs first on every upgrade, so the table exists before any migration below copies rows
        // into it.
        db.execSQL(createTable());
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (AppDatabaseHelper.isTableExist(db, "at_list")) {
                    // Copies legacy rows by position: at_list.extra fills msgid and
                    // at_list.session fills session, following the column order in createTable.
                    db.execSQL(String.format("INSERT INTO %s SELECT %s, %s FROM at_list", AtListTable.this.getName(), "extra", Columns.SESSION));
                    // The legacy table is dropped only after its rows are copied, and only when it
                    // exists, so repeated upgrades skip this block.
                    db.execSQL(String.format("DROP TABLE at_list"));
                }
                break;
        }
    }
}
