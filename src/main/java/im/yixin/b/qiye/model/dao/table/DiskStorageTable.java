/*
 * Describes the cloud-disk file table: its name, fourteen column names and the CREATE TABLE
 * statement built from them. onUpgrade runs that statement for databases whose old version is
 * below 13, the same threshold DiskPermissionTable uses. IF NOT EXISTS lets the statement run on a
 * database that already has the table.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;

public class DiskStorageTable extends SQLTable {
    public final static String TABLE_NAME = "DiskStorageTable";

    // 表columns字段
    public static final class Columns extends BaseColumns {
        final static public String ID = "id";
        final static public String NAME = "name";
        final static public String SUFFIX = "suffix";
        final static public String DOWNLOAD_URL = "downloadUrl";
        final static public String PREVIEW_URL = "previewUrl";
        final static public String TYPE = "type";
        final static public String SIZE = "size";
        final static public String DISK_TYPE = "diskType";
        final static public String PARENT_ID = "parentId";
        final static public String CREATE_TIME = "createTime";
        final static public String CREATE_UID = "createUid";
        final static public String UPDATE_TIME = "updateTime";
        final static public String UPDATE_UID = "updateUid";
        final static public String VERSION = "version";
    }

    @Override
    public String createTable() {
        Logger.d("createtable....." + getName());

        StringBuffer sb = new StringBuffer();
        // As in DiskPermissionTable, id is LONG PRIMARY KEY, a unique key that is not the rowid
        // alias. size is INTEGER, which SQLite stores as up to a 64-bit signed value.
        sb.append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append("(").append(Columns.ID).append(" LONG PRIMARY KEY,")
                .append(Columns.NAME).append(" VARCHAR,").append(Columns.SUFFIX).append(" VARCHAR,").append(Columns.DOWNLOAD_URL)
                .append(" VARCHAR,").append(Columns.PREVIEW_URL).append(" VARCHAR,").append(Columns.TYPE).append(" INTEGER,")
                .append(Columns.SIZE).append(" INTEGER,").append(Columns.DISK_TYPE).append(" INTEGER,").append(Columns.PARENT_ID)
                .append(" LONG,").append(Columns.CREATE_TIME).append(" LONG,").append(Columns.CREATE_UID).append(" LONG,")
                .append(Columns.UPDATE_TIME).append(" LONG,").append(Columns.UPDATE_UID).append(" LONG,").append(Columns.VERSION)
                .append(" INTEGER )");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade() called with: db = [" + "DiskStorageTable" + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion
                + "]");
        // For example, an old version of 12 creates the table, while 13 skips it.
        if (oldVersion < 13) {
            db.execSQL(createTable());
        }
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }
}
