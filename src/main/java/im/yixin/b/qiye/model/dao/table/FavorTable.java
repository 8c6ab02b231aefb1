/*
 * Defines the favourites table schema for the SQLTable framework, along with the ContentValues
 * used to write its rows. createTable builds a CREATE TABLE IF NOT EXISTS statement keyed on
 * msgUuid. onUpgrade reruns that statement and then applies version steps that fall through from
 * older to newer. getAllCv maps a whole FavorModel to a row, while the smaller builders fill only
 * state, createTime or both for partial updates.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;

/**
 * 收藏消息表
 */
public class FavorTable extends SQLTable {
    private static final String TAG = "FavorTable";
    /**
     * Shared by getName and the addColumnToTable calls in onUpgrade, so both address the same
     * table.
     */
    public static final String TABLE_NAME = "FavorTable";

    public static final class Columns extends BaseColumns {
        public static final String ID = "id";                   // 收藏数据的消息本地id
        public static final String USER_ID = "userId";          // 收藏所属的用户
        public static final String FROM_UID = "fromUid";        // 收藏所属的uid
        public static final String FROM_GID = "fromGid";        // 收藏所属的gid
        public static final String TYPE = "type";               // 收藏消息体类型
        public static final String SOURCE = "source";           // 收藏来源
        public static final String CREATE_TIME = "createTime";  // 创建时间
        public static final String MSG_TIME = "msgTime";        // 消息时间
        public static final String FILE_EXPIRE = "fileExpire";        // 文件过期
        public static final String FILE_CREATE_TIME = "fileCreateTime";        // 文件创建时间
        public static final String MSG_UUID = "msgUuid";           // 收藏唯一标识
        public static final String CONTENT = "content";         // 内容
        public static final String STATE = "state";             // 状态
        public static final String SEARCH_KEY = "searchKey";             // 搜索字段
    }

    /**
     * Projection of all fourteen columns declared in Columns; cursor positions follow this array's
     * order, not the order in the CREATE statement.
     */
    public static String[] selections = {
            Columns.ID,
            Columns.USER_ID,
            Columns.TYPE,
            Columns.SOURCE,
            Columns.FROM_UID,
            Columns.FROM_GID,
            Columns.MSG_UUID,
            Columns.MSG_TIME,
            Columns.CREATE_TIME,
            Columns.FILE_EXPIRE,
            Columns.FILE_CREATE_TIME,
            Columns.CONTENT,
            Columns.STATE,
            Columns.SEARCH_KEY,
    };

    /**
     * IF NOT EXISTS makes the statement a no-op on an existing table, which lets onUpgrade run it
     * every time. msgUuid is the primary key, so no two rows share a uuid. id and fileExpire
     * default to -1, the other numeric columns default to 0, and the text columns have no default.
     */
    @Override
    public String createTable() {
        Logger.info(TAG, "createTable() called with: " + getName());
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE ").append(" IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns.ID).append(" LONG DEFAULT -1 ,")  // 收藏消息本地id
                .append(Columns.USER_ID).append(" LONG DEFAULT 0 ,")  // 所属用户
                .append(Columns.TYPE).append(" INTEGER DEFAULT 0,")   // 收藏类型
                .append(Columns.SOURCE).append(" INTEGER DEFAULT 0,")    // 收藏来源
                .append(Columns.FROM_UID).append(" VARCHAR,")    // uid来源
                .append(Columns.FROM_GID).append(" VARCHAR,") // 群号来源
                .append(Columns.CREATE_TIME).append(" LONG DEFAULT 0 ,")  // 收藏生成时间
                .append(Columns.MSG_UUID).append(" VARCHAR PRIMARY KEY,")  // 当前消息的UUID
                .append(Columns.FILE_EXPIRE).append(" INTEGER DEFAULT -1,")  // 文件过期
                .append(Columns.FILE_CREATE_TIME).append(" LONG DEFAULT 0,")  // 文件创建时间
                .append(Columns.CONTENT).append(" VARCHAR,")      // 内容
                .append(Columns.STATE).append(" INTEGER DEFAULT 0,")   // 状态
                .append(Columns.MSG_TIME).append(" LONG DEFAULT 0,")   // 消息时间
                .append(Columns.SEARCH_KEY).append(" VARCHAR")   // 搜索字段
                .append(")");
        return buffer.toString();
    }

    /**
     * Creating the table first covers databases that never had it; the switch then enters at
     * oldVersion and falls through. For example, oldVersion 5 clears dirty data and then adds the
     * two file columns, oldVersion 9 only adds the columns, and an oldVersion above 10 matches no
     * case, so only the create statement runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "onUpgrade() called with: " + "db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        // 直接创建表
        db.execSQL(createTable());
        // 升级处理
        switch (oldVersion) {
            // Versions 0 to 7 clear old data, then fall through to the file columns step.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // 清除旧数据
                FavorTableHelper.deleteDirtyData();
            // Versions 0 to 10 gain the two file columns, with the same defaults that createTable
            // uses.
            case 8:
            case 9:
            case 10:
                AppDatabaseHelper.addColumnToTable(db, TABLE_NAME, Columns.FILE_EXPIRE, "INTEGER", "-1");
                AppDatabaseHelper.addColumnToTable(db, TABLE_NAME, Columns.FILE_CREATE_TIME, "LONG", "0");
                break;
        }
    }

    /**
     * Fills every column for a full row from the model. A null fromGid is stored as an empty
     * string rather than NULL, and searchKey is computed by FavorHelper.getSearchKey from the
     * model instead of being copied from a model field.
     */
    public static ContentValues getAllCv(FavorModel model) {
        ContentValues values = new ContentValues();
        values.put(Columns.ID, model.getId());
        values.put(Columns.CREATE_TIME, model.getCreateTime());
        values.put(Columns.CONTENT, model.getContent());
        values.put(Columns.FROM_GID, model.getFromGid() == null ? "" : model.getFromGid());
        values.put(Columns.FROM_UID, model.getFromUid());
        values.put(Columns.MSG_TIME, model.getMsgTime());
        values.put(Columns.FILE_EXPIRE, model.getFileExpire());
        values.put(Columns.FILE_CREATE_TIME, model.getFileCreateTime());
        values.put(Columns.MSG_UUID, model.getMsgUUID());
        values.put(Columns.SOURCE, model.getSource());
        values.put(Columns.STATE, model.getState());
        values.put(Columns.USER_ID, model.getUserId());
        values.put(Columns.TYPE, model.getType());
        values.put(Columns.SEARCH_KEY, FavorHelper.getSearchKey(model));
        return values;
    }

    /**
     * Single-column values for updating only the state of matching rows, leaving their other
     * columns untouched.
     */
    public final static ContentValues getStateCv(int state) {
        ContentValues values = new ContentValues(1);
        values.put(Columns.STATE, state);
        return values;
    }

    /**
     * Like getStateCv, but it sets only createTime.
     */
    public final static ContentValues getCreateTimeCv(long time) {
        ContentValues values = new ContentValues(1);
        values.put(Columns.CREATE_TIME, time);
        return values;
    }

    /**
     * Sets createTime and state together, so both change in a single update call.
     */
    public final static ContentValues getCreateTimeAndStateCv(long time, int state) {
        ContentValues values = new ContentValues(1);
        values.put(Columns.CREATE_TIME, time);
        values.put(Columns.STATE, state);
        return values;
    }

    /**
     * createTable builds its statement from this name, and it is the same name that onUpgrade
     * alters.
     */
    @Override
    public String getName() {
        return TABLE_NAME;
    }
}
