/*
 * Defines the notices table schema, the projections used to read it, and the mapping from a Notice
 * to content values. The table is created during upgrades from version 0 or 1.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.work.importantnotice.Notice;

public class NoticeTable extends SQLTable{
    // 表名
    public static final String TABLE_NAME = "notices";


    @Override
    public String createTable(){
        Logger.log("noticetable::createtable....." + getName());
        // createtime is declared VARCHAR, so its values are stored and compared as text.
        return new StringBuffer()
                .append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns.ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.URL).append(" VARCHAR,")
                .append(Columns.CREATE_TIME).append(" VARCHAR,")
                .append(Columns.CREATE_NAME).append(" VARCHAR,")
                .append(Columns.CREATOR).append(" VARCHAR,")
                .append(Columns.STATE)
                .append(" INTEGER").append(")")
                .toString();
    }

    /**
     * Projection limited to the id and the two creator columns.
     */
    public static String[] creaters = new String[]{Columns.ID, Columns.CREATE_NAME, Columns.CREATOR};

    /**
     * Full projection in the same column order as createTable.
     */
    public static String[] selections = new String[]{Columns.ID, Columns.URL, Columns.CREATE_TIME, Columns.CREATE_NAME, Columns.CREATOR, Columns.STATE};


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("noticetable::onupgrade ==" + oldVersion);
        // Only upgrades from version 0 or 1 create the table. IF NOT EXISTS makes the statement
        // harmless if the table is already there.
        if (oldVersion == 0 || oldVersion == 1) {
            db.execSQL(createTable());
        }
    }

    public static final class Columns extends BaseColumns {

        public static final String ID = "id";
        public static final String URL = "url";
        // 创建时间
        public static final String CREATE_TIME = "createtime";
        // 创建人名字
        public static final String CREATE_NAME = "createname";
        // 创建人
        public static final String CREATOR = "creator";
        public static final String STATE = "state";

    }

    /**
     * Fills every column of the table, including the id, so the values can be used for a full
     * insert or replace of one notice row.
     */
    public static ContentValues getContentValuesByNotice(Notice notice) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, notice.getId());
        cv.put(Columns.URL, notice.getUrl());
        cv.put(Columns.CREATE_TIME, notice.getCreateTime());
        cv.put(Columns.CREATE_NAME, notice.getCreateName());
        cv.put(Columns.CREATOR, notice.getCreator());
        cv.put(Columns.STATE, notice.getState());
        return cv;
    }

    @Override
    public String getName(){
        return TABLE_NAME;
    }
}
