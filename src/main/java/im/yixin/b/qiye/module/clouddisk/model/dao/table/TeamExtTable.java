/*
 * Defines the team_ext table that CDiskDataSource reads and writes: one row per team, keyed by
 * team_id, holding the root folder id and the time of the last sync.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.model.dao.table.SQLTable;
import im.yixin.qiye.common.util.Logger;

/**
 * Per-team cloud disk state: the team's root folder and when its files were last synced.
 */
public class TeamExtTable extends SQLTable {

    public static final String TABLE_NAME = "team_ext";

    public static final class Columns extends BaseColumns {
        public static final String TEAM_ID = "team_id";
        public static final String ROOT_DIR_ID = "root_dir_id";
        /**
         * Defaults to 0, so a team row saved without a sync time reads as never synced.
         */
        public static final String SYNC_TIME = "sync_time";
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String createTable() {
        Logger.debug("createtable....." + getName());
        return new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns.TEAM_ID).append(" VARCHAR PRIMARY KEY,")
                .append(Columns.ROOT_DIR_ID).append(" LONG,")
                .append(Columns.SYNC_TIME).append(" LONG DEFAULT 0)")
                .toString();
    }

    /**
     * Running the create statement again adds the table to a database that lacks it and leaves an
     * existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS makes this safe on every upgrade.
        db.execSQL(createTable());
    }
}
