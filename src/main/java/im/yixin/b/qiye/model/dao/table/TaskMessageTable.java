/*
 * Defines the SQLite schema of the task_message table and keeps it current on upgrade. createTable
 * builds one CREATE TABLE IF NOT EXISTS statement from the names in Columns. onUpgrade runs that
 * same statement first and then adds the type column when coming from an old schema.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.qiye.common.util.Logger;

public class TaskMessageTable extends SQLTable {

    public static final String TAB_NAME = "task_message";

    @Override
    public String createTable() {
        // Generated text looks like "CREATE TABLE IF NOT EXISTS task_message(id LONG PRIMARY
        // KEY,content VARCHAR,...,type INTEGER DEFAULT 1)"; each fragment but the last ends in a
        // comma, so a column added after type must move that comma.
        StringBuffer create_task = new StringBuffer();
        create_task.append("CREATE TABLE " + "IF NOT EXISTS ").append(getName()).append("(");
        create_task.append(Columns.ID).append(" LONG").append(" PRIMARY KEY,");
        create_task.append(Columns.CONTENT).append(" VARCHAR,");
        create_task.append(Columns.USER_ID).append(" LONG DEFAULT 0,");
        create_task.append(Columns.TIME).append(" LONG DEFAULT 0,");
        create_task.append(Columns.TASK_ID).append(" LONG DEFAULT 0,");
        create_task.append(Columns.OPERATE).append(" INTEGER DEFAULT 0,");
        create_task.append(Columns.TASK_CONTENT_TYPE).append(" INTEGER DEFAULT 0,");
        create_task.append(Columns.STATE).append(" INTEGER DEFAULT 0,");
        // type defaults to 1, the same value onUpgrade passes when adding the column, so fresh and
        // upgraded tables agree.
        create_task.append(Columns.TYPE).append(String.format(" INTEGER DEFAULT %d", 1));
        create_task.append(")");
        return create_task.toString();
    }

    @Override
    public String getName() {
        return TAB_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(getName() + "_table", String.format("upgrade %d->%d", oldVersion, newVersion));
        // Running the create first guarantees the table exists before the ALTER below; it is a
        // no-op when the table is already there.
        db.execSQL(createTable());
        // Versions 0 through 9 share one branch; any higher oldVersion adds nothing.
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
                AppDatabaseHelper.addColumnToTable(db, getName(), Columns.TYPE, "INTEGER", String.valueOf(1));
                break;
        }
    }

    public static final class Columns extends BaseColumns {

        public static final String ID = "id";
        public static final String CONTENT = "content";
        public static final String USER_ID = "user_id";
        public static final String TIME = "time";
        public static final String TASK_ID = "task_id";
        public static final String OPERATE = "operate";
        public static final String TASK_CONTENT_TYPE = "task_content_type";
        public static final String STATE = "state";
        public static final String TYPE = "type";
    }
}
