/*
 * Describes the cloud-disk permission table: its name, its column names and the CREATE TABLE
 * statement built from them. createTable returns that statement, and onUpgrade executes it for
 * databases whose old version is below 13. Because the statement uses IF NOT EXISTS, running it
 * again on a database that already has the table changes nothing. DiskPermissionTableHelper writes
 * rows using the same column constants.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;

public class DiskPermissionTable extends SQLTable {
    public final static String TABLE_NAME = "DiskPermissionTable";

    // 表columns字段
    public static final class Columns extends BaseColumns {
        final static public String ID = "id";
        final static public String SCOPE_NAME = "scopeName";
        final static public String SCOPE_TYPE = "scopeType";
        final static public String SCOPE_VALUE = "scopeValue";
        final static public String DIRECTORY_ID = "directoryId";
        final static public String CREATE_TIME = "createTime";
        final static public String CREATE_UID = "createUid";
        final static public String UPDATE_TIME = "updateTime";
        final static public String UPDATE_UID = "updateUid";
        final static public String ROLE = "role";
    }

    @Override
    public String createTable() {
        Logger.d("createtable....." + getName());
        StringBuffer sb = new StringBuffer();
        // id is declared LONG PRIMARY KEY rather than INTEGER PRIMARY KEY, so in SQLite it is a
        // unique key but not an alias of the rowid.
        sb.append("CREATE TABLE  IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append(Columns.ID)
                .append(" LONG PRIMARY KEY,")
                .append(Columns.SCOPE_NAME)
                .append(" VARCHAR,")
                .append(Columns.SCOPE_TYPE)
                .append(" INTEGER,")
                .append(Columns.SCOPE_VALUE)
                .append(" INTEGER,")
                .append(Columns.DIRECTORY_ID)
                .append(" LONG,")
                .append(Columns.CREATE_TIME)
                .append(" LONG,")
                .append(Columns.CREATE_UID)
                .append(" LONG,")
                .append(Columns.UPDATE_TIME)
                .append(" LONG,")
                .append(Columns.UPDATE_UID)
                .append(" LONG,")
                .append(Columns.ROLE)
                .append(" INTEGER )");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade() called with: db = [" + "DiskPermissionTable" + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        // For example, an old version of 12 creates the table, while 13 or later runs nothing. IF
        // NOT EXISTS keeps this from failing when the table is already there.
        if (oldVersion < 13) {
            db.execSQL(createTable());
        }
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }
}
