/*
 * Supplies the schema and the upgrade step for the recent_sort table that RecentSortTableHelper
 * reads and writes.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;

/**
 * 会话的排列顺序 支持置顶和按活跃度排列
 * 表中按account字段区分账号
 */
public class RecentSortTable extends SQLTable {

    // 按时间排序的的列
    public static final int TYPE_CLEAR = 1;
    // 置顶的会话，记录取消置顶时的时间
    public static final int TYPE_STICKTOP = 2;


    @Override
    public String createTable() {
        Logger.debug("recentsorttable::createtable....." + getName());
        StringBuffer sb = new StringBuffer();
        // The composite primary key (account, contactId, type) allows one row of each type per
        // contact per account. An insert-or-replace with the same three values overwrites the
        // earlier time.
        sb.append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns.ACCOUNT).append(" VARCHAR,")
                .append(Columns.CONTACTID).append(" VARCHAR,")
                .append(Columns.TIME).append(" LONG,")
                .append(Columns.VALUE).append(" VARCHAR,")
                .append(Columns.TYPE).append(" INTEGER,")
                .append(" PRIMARY KEY(").append(Columns.ACCOUNT).append(", ").append(Columns.CONTACTID)
                .append(", ").append(Columns.TYPE).append(")")
                .append(")");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("recentsorttable::onupgrade ==" + oldVersion);
        // Upgrades from version 0 or 1 create the table. IF NOT EXISTS keeps the statement
        // harmless if the table already exists.
        switch (oldVersion) {
            case 0:
            case 1:
                db.execSQL(createTable());
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "recent_sort";
    }

    public static final class Columns extends SQLTable.BaseColumns {
        public static final String CONTACTID = "contactId";
        public static final String ACCOUNT = "account";
        public static final String TIME = "time";
        public static final String VALUE = "value";
        public static final String TYPE = "type";
    }
}
