/*
 * Defines the schema of the tasks table and its upgrade steps. createTable emits a single CREATE
 * TABLE IF NOT EXISTS statement built from the names in Columns. onUpgrade either runs that
 * statement in full or adds three columns to an existing table, depending on the old schema
 * version. Because existing tables are never rebuilt, renaming a string in Columns changes the
 * schema only where the table is created fresh.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;

public class TaskTable extends SQLTable {

    public static final String TAB_NAME = "tasks";

    @Override
    public String createTable() {
        // Each column fragment ends with a comma except content_type, the last one; adding a
        // column after it requires adding a comma there.
        StringBuffer create_task = new StringBuffer();
        create_task.append("CREATE TABLE " + "IF NOT EXISTS ").append(getName()).append("(");
        // id is the primary key, so two tasks with the same id cannot be stored as separate rows.
        create_task.append(Columns.ID).append(" LONG").append(" PRIMARY KEY,");
        create_task.append(Columns.CONTENT).append(" VARCHAR,");
        create_task.append(Columns.DEADLINE).append(" LONG DEFAULT 0,");
        create_task.append(Columns.CREATE_TIME).append(" LONG DEFAULT 0,");
        create_task.append(Columns.RECEIVE_TIME).append(" LONG DEFAULT 0,");
        create_task.append(Columns.LABEL_ID).append(" LONG DEFAULT 0,");
        create_task.append(Columns.STATUS).append(" INTEGER DEFAULT 0,");
        create_task.append(Columns.PRIORITY).append(" INTEGER DEFAULT 0,");
        create_task.append(Columns.TYPE).append(" INTEGER DEFAULT 0,");
        create_task.append(Columns.COMMENT_COUNT).append(" LONG DEFAULT 0,");
        create_task.append(Columns.RECEIVERS).append(" VARCHAR,");
        create_task.append(Columns.RECEIVERS_DONE).append(" VARCHAR,");
        create_task.append(Columns.COPYERS).append(" VARCHAR,");
        create_task.append(Columns.VOICE_URL).append(" VARCHAR,");
        create_task.append(Columns.EXTRA).append(" VARCHAR,");
        create_task.append(Columns.REMARK).append(" VARCHAR,");
        create_task.append(Columns.ATTACHMENT).append(" VARCHAR,");
        create_task.append(Columns.SENDER).append(" LONG DEFAULT 0,");
        create_task.append(Columns.VOICE_SIZE).append(" LONG DEFAULT 0,");
        create_task.append(Columns.VOICE_TIME).append(" LONG DEFAULT 0,");
        create_task.append(Columns.ALARMTIME).append(" LONG DEFAULT 0,");
        create_task.append(Columns.TIME).append(" LONG DEFAULT 0,");
        create_task.append(Columns.FINISH_TIME).append(" LONG DEFAULT 0,");
        create_task.append(Columns.URGE_TIME).append(" LONG DEFAULT 0,");
        create_task.append(Columns.WARN_ALL).append(" INTEGER DEFAULT 0,");
        create_task.append(Columns.PARENT_Id).append(" LONG DEFAULT 0,");
        create_task.append(Columns.CONTENT_TYPE).append(" INTEGER DEFAULT 0");
        create_task.append(")");
        return create_task.toString();
    }

    @Override
    public String getName() {
        return TAB_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Branches on the schema version being upgraded from; any version above 13 matches no case
        // and changes nothing.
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
                //旧版本直接建表，无数据迁移
                db.execSQL(createTable());
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                // Versions 10 to 13 do not call createTable, so the table must already exist. Only
                // these three columns are added, each with default 0, matching the defaults in
                // createTable. Example: upgrading from 12 adds urgeTime LONG, warnAll INTEGER and
                // parentId LONG.
                AppDatabaseHelper.addColumnToTable(db, getName(), Columns.URGE_TIME, "LONG", "0");
                AppDatabaseHelper.addColumnToTable(db, getName(), Columns.WARN_ALL, "INTEGER", "0");
                AppDatabaseHelper.addColumnToTable(db, getName(), Columns.PARENT_Id, "LONG", "0");
                break;
        }
    }

    /**
     * These strings are the literal column names stored in SQLite. Several mix case or spelling
     * (alarmTime, urgeTime, warnAll, parentId, voiceS_size) and must be used exactly as written in
     * queries and ContentValues keys.
     */
    public static final class Columns extends BaseColumns {

        public static final String ID = "id";
        public static final String CONTENT = "content";
        public static final String DEADLINE = "deadline";
        public static final String CREATE_TIME = "create_time";
        public static final String RECEIVE_TIME = "receive_time";
        public static final String LABEL_ID = "label_id";
        public static final String STATUS = "status";
        public static final String PRIORITY = "priority";
        public static final String TYPE = "type";
        public static final String COMMENT_COUNT = "comment_count";
        public static final String RECEIVERS = "receivers";
        public static final String RECEIVERS_DONE = "receivers_done";
        public static final String COPYERS = "copyers";
        public static final String VOICE_URL = "voice_url";
        public static final String EXTRA = "extra";
        public static final String REMARK = "remark";
        public static final String ATTACHMENT = "attachment";
        public static final String SENDER = "sender";
        public static final String VOICE_SIZE = "voiceS_size";
        public static final String VOICE_TIME = "voice_time";
        public static final String ALARMTIME = "alarmTime";
        public static final String TIME = "time";
        public static final String FINISH_TIME = "finish_time";
        public static final String URGE_TIME = "urgeTime";
        public static final String WARN_ALL = "warnAll";
        /**
         * 父Id
         */
        public static final String PARENT_Id = "parentId";

        public static final String CONTENT_TYPE = "content_type";
    }
}
