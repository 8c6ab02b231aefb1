/*
 * Defines the bgrecordes table, which stores queued background requests: an auto-increment _id
 * plus the address, command, body, retry counters, extra string, creation time and transaction
 * key. The selections array and getContentValuesByRecode share the column names from Columns, so
 * reads and writes agree. The table is created on upgrade only for databases older than version 7.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.background.request.BgRecord;

public class BgRecordTable extends SQLTable{

    static public final class Columns extends BaseColumns {
        public static final String ADDRESS = "address";
        public static final String CMD = "cmd";
        public static final String BODY = "body";
        public static final String ADDTIMES = "addtimes";
        public static final String INTERVALTIMES = "intervaltimes";
        public static final String TOTALTIMES = "totaltimes";
        public static final String EXTRASTR = "extrastr";
        public static final String CREATE_TIME = "createtime";
        public static final String CREATE_TRANS_KEY = "createtranskey";
    }

    /**
     * Table name returned by getName; it is a mutable static, so reassigning it changes the name
     * used everywhere.
     */
    public static  String TABNAME = "bgrecordes";
    /**
     * Projection used by BgRecodeTableHelper.getAllRecords; it must list every column that helper
     * reads, including _id.
     */
    public static String[] selections = new String[]{"_id", Columns.ADDRESS,
            Columns.CMD, Columns.BODY, Columns.ADDTIMES, Columns.INTERVALTIMES,
            Columns.TOTALTIMES, Columns.EXTRASTR, Columns.CREATE_TIME, Columns.CREATE_TRANS_KEY};

    public BgRecordTable() {

    }

    @Override
    public String getName() {
        return TABNAME;
    }

    @Override
    public String createTable() {
        Logger.debug("BgRecordTable::createtable....." + getName());
        return new StringBuffer()
                .append("CREATE TABLE  IF NOT EXISTS ")
                .append(getName())
                .append("(")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(Columns.ADDRESS)
                .append(" VARCHAR,")
                .append(Columns.CMD)
                .append(" INTEGER DEFAULT -1,")
                .append(Columns.BODY)
                .append(" TEXT,")
                .append(Columns.ADDTIMES)
                .append(" INTEGER,")
                .append(Columns.INTERVALTIMES)
                .append(" INTEGER,")
                .append(Columns.TOTALTIMES)
                .append(" INTEGER,")
                .append(Columns.EXTRASTR)
                .append(" VARCHAR,")
                .append(Columns.CREATE_TIME)
                .append(" LONG,")
                .append(Columns.CREATE_TRANS_KEY)
                .append(" VARCHAR ")
                .append(")")
                .toString();
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes this call harmless if the table is already present.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 7) {
            db.execSQL(createTable());
        }
    }


    /**
     * Maps every record field except the id to its column, so the same values serve for insert,
     * where the id is generated, and for update, where the id goes in the WHERE clause.
     */
    public static ContentValues getContentValuesByRecode(BgRecord record) {
        ContentValues values = new ContentValues();
        values.put(Columns.ADDRESS, record.getAddress());
        values.put(Columns.CMD, record.getCmd());
        values.put(Columns.BODY, record.getBody());
        values.put(Columns.ADDTIMES, record.getAddTimes());
        values.put(Columns.INTERVALTIMES, record.getIntervalTimes());
        values.put(Columns.TOTALTIMES, record.getTotalTimes());
        values.put(Columns.EXTRASTR, record.getExtraStr());
        values.put(Columns.CREATE_TIME, record.getCreateTime());
        values.put(Columns.CREATE_TRANS_KEY, record.getCreateTransKey());
        return values;
    }
}
