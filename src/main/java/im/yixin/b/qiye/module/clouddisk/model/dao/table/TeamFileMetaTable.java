/*
 * Defines the team_file_meta table that TeamFileMeta entries are written to and read from. Each
 * TeamFileMeta field has a column here, with booleans stored as INTEGER 0 or 1. Rows are keyed on
 * group id and file id together, so the same file id may appear under different teams, and an
 * insert-or-replace on an existing pair overwrites that row.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.model.dao.table.SQLTable;
import im.yixin.qiye.common.util.Logger;

/**
 * Files and folders of the team cloud disks, one row per file of a team.
 */
public class TeamFileMetaTable extends SQLTable {

    public static final String TABLE_NAME = "team_file_meta";

    /**
     * These column names are shared by this schema, TeamFileMeta's cursor and ContentValues
     * conversions, and CDiskDataSource's queries, so renaming one here changes all of them.
     */
    public static final class Columns extends BaseColumns {
        public static final String FILE_ID = "file_id";
        public static final String GROUP_ID = "group_id";
        public static final String PARENT_ID = "parent_id";
        public static final String NAME = "name";
        public static final String ABSOLUTE_PATH = "absolute_path";
        public static final String IS_DIR = "is_dir";
        public static final String VERSION = "version";
        public static final String SIZE = "size";
        public static final String CREATOR = "creator";
        public static final String CREATE_TIME = "create_time";
        public static final String MODIFY_TIME = "modify_time";
        public static final String LAST_UPDATE_TIME = "last_update_time";
        public static final String CHILDREN_NUM = "children_num";
        public static final String TRANSMIT_ID = "transmit_id";
        public static final String MODIFIER = "modifier";
        public static final String LAST_UPDATER = "last_updater";
        public static final String DIRTY = "dirty";
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String createTable() {
        Logger.debug("createtable....." + getName());
        // SQLite gives LONG columns NUMERIC affinity and VARCHAR columns TEXT affinity, so ids,
        // sizes and times come back as integers and names come back as text.
        return new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns.FILE_ID).append(" LONG,")
                .append(Columns.GROUP_ID).append(" VARCHAR,")
                .append(Columns.PARENT_ID).append(" LONG,")
                .append(Columns.NAME).append(" VARCHAR,")
                .append(Columns.ABSOLUTE_PATH).append(" VARCHAR,")
                .append(Columns.IS_DIR).append(" INTEGER DEFAULT 0,")
                .append(Columns.VERSION).append(" LONG,")
                .append(Columns.SIZE).append(" LONG,")
                .append(Columns.CREATOR).append(" VARCHAR,")
                .append(Columns.CREATE_TIME).append(" LONG,")
                .append(Columns.MODIFY_TIME).append(" LONG,")
                .append(Columns.LAST_UPDATE_TIME).append(" LONG,")
                .append(Columns.CHILDREN_NUM).append(" INTEGER DEFAULT 0,")
                .append(Columns.TRANSMIT_ID).append(" VARCHAR,")
                .append(Columns.MODIFIER).append(" VARCHAR,")
                .append(Columns.LAST_UPDATER).append(" VARCHAR,")
                .append(Columns.DIRTY).append(" INTEGER DEFAULT 0,")
                .append("PRIMARY KEY (").append(Columns.GROUP_ID).append(",").append(Columns.FILE_ID).append("))")
                .toString();
    }

    /**
     * Running the create statement again adds the table to a database that lacks it, but it does
     * not change an existing table's columns, so adding a column needs its own statement here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS makes this safe on every upgrade.
        db.execSQL(createTable());
    }
}
