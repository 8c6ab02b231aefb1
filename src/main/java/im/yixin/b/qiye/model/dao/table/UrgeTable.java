/*
 * Defines urge_table, which stores urge records by session id, time and message id, and maps
 * UrgeRecord objects to ContentValues for insertion. createTable and onUpgrade build and run the
 * same statement. The selections array is the projection UrgeTableHelper reads back.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.session.urge.UrgeRecord;

public class UrgeTable extends SQLTable {

    public static final class Columns extends SQLTable.BaseColumns {

        public static final String SESSION = "session";
        public static final String TIME = "time";
        public static final String MSGID = "msg_id";
        public static final String EXTRA = "extra";

    }

    /**
     * Projection used by UrgeTableHelper.getUrgeList; it includes extra even though
     * getContentValues never writes it.
     */
    public static String[] selections = new String[]{Columns.SESSION, Columns.TIME, Columns.MSGID, Columns.EXTRA};

    @Override
    public String createTable() {
        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE " + " IF NOT EXISTS ")
                .append(getName()).append("(");
        {
            create.append(Columns.SESSION).append(" VARCHAR,");
            create.append(Columns.TIME).append(" LONG DEFAULT 0,");
            create.append(Columns.MSGID).append(" VARCHAR,");
            // No primary key or unique column, so inserting the same record twice yields two rows.
            create.append(Columns.EXTRA).append(" VARCHAR");
        }
        create.append(")");
        Logger.log("UrgeTable::createtable....." + getName() + " " + create.toString());
        return create.toString();
    }

    @Override
    public String getName() {
        return "urge_table";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only versions 0 to 8 create the table here; later versions get no change.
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
                db.execSQL(createTable());
                break;
        }
    }

    /**
     * extra is left unset, so inserted rows hold NULL there; time is passed as a Long value.
     */
    public static ContentValues getContentValues(final UrgeRecord record) {
        ContentValues values = new ContentValues();
        values.put(Columns.SESSION, record.sessionId);
        values.put(Columns.TIME, Long.valueOf(record.time));
        values.put(Columns.MSGID, record.uuid);
        return values;
    }
}
