/*
 * Defines the StickersCollectionTable schema, with one row per collected sticker keyed by
 * sticker_id, plus its name, url, size, md5, extension, category and two timestamps. createTable
 * builds the statement and onUpgrade runs it for older versions. getContentValues maps a
 * StickerCollectionItem onto the same columns that StickersCollectionsTableHelper writes and
 * queries.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;

public class StickersCollectionTable extends SQLTable {

    private static final String TAG = "StickersCollectionTable";
    /**
     * 表名
     */
    public static final String TABLE_NAME = "StickersCollectionTable";

    public static final class Columns extends SQLTable.BaseColumns {
        public static final String STICKER_ID = "sticker_id";
        public static final String NAME = "name";
        public static final String URL = "url";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String MD5 = "md5";
        public static final String EXT = "ext";
        public static final String CATEGORY = "category";
        public static final String CREATE_TIME = "create_time";
        public static final String UPDATE_TIME = "update_time";
    }

    /**
     * Projection used by StickersCollectionsTableHelper.queryAllStickers. Readers look each column
     * up by name, so the order here does not matter to them.
     */
    public static String[] selections = {Columns.STICKER_ID, Columns.CATEGORY, Columns.NAME, Columns.URL, Columns.WIDTH, Columns.HEIGHT, Columns.MD5, Columns.EXT, Columns.CREATE_TIME, Columns.UPDATE_TIME};


    @Override
    public String createTable() {
        Logger.info(TAG, "createTable() called with: " + getName());
        StringBuffer sb = new StringBuffer();
        // sticker_id is a text primary key, so inserting an existing id conflicts instead of
        // adding a row. Width, height and both times default to 0 when a write leaves them out.
        sb.append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns.STICKER_ID).append(" VARCHAR PRIMARY KEY,")
                .append(Columns.CATEGORY).append(" VARCHAR,")
                .append(Columns.NAME).append(" VARCHAR,")
                .append(Columns.URL).append(" VARCHAR,")
                .append(Columns.WIDTH).append(" INTEGER DEFAULT 0,")
                .append(Columns.HEIGHT).append(" INTEGER DEFAULT 0,")
                .append(Columns.MD5).append(" VARCHAR,")
                .append(Columns.EXT).append(" VARCHAR,")
                .append(Columns.CREATE_TIME).append(" LONG DEFAULT 0,")
                .append(Columns.UPDATE_TIME).append(" LONG DEFAULT 0")
                .append(")");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "onUpgrade() called with: " + "db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        // Upgrades from versions 0 through 4 create the table; IF NOT EXISTS makes a repeated run
        // harmless.
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                db.execSQL(createTable());
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /**
     * Fills every column, including sticker_id, so an update matched by id rewrites the id with
     * the same value. The ext column takes the item's suffix. The item must be non-null.
     */
    public static ContentValues getContentValues(StickerCollectionItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.CATEGORY, item.getCategory());
        contentValues.put(Columns.CREATE_TIME, item.getCreateTime());
        contentValues.put(Columns.EXT, item.getSuffix());
        contentValues.put(Columns.HEIGHT, item.getHeight());
        contentValues.put(Columns.MD5, item.getMd5());
        contentValues.put(Columns.NAME, item.getName());
        contentValues.put(Columns.STICKER_ID, item.getId());
        contentValues.put(Columns.UPDATE_TIME, item.getUpdateTime());
        contentValues.put(Columns.URL, item.getUrl());
        contentValues.put(Columns.WIDTH, item.getWidth());
        return contentValues;
    }

}
