/*
 * Defines the team_notice table, which keeps one row per account and team with the last read time
 * and last read notice id. createTable builds the statement with a composite primary key.
 * onUpgrade runs it only when upgrading from schema version 0 or 1.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;

public class TeamNoticeTable extends SQLTable {


    @Override
    public String createTable() {

        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE " + " IF NOT EXISTS ")
                .append(getName()).append("(");
        {
            create.append(Columns.ACCOUNT).append(" VARCHAR,");
            create.append(Columns.TEAMID).append(" VARCHAR,");
            create.append(Columns.READ_TIME).append(" LONG DEFAULT 0,");
            create.append(Columns.LAST_READ_ID).append(" VARCHAR,");
            //联合主键
            create.append(" PRIMARY KEY(").append(Columns.ACCOUNT).append(",").append(Columns.TEAMID).append(")");
        }
        create.append(")");
        Logger.log("teamnoticetable::createtable....." + getName());
        return create.toString();
    }

    @Override
    public String getName() {
        return "team_notice";
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("teamnoticetable::onupgrade ==" + oldVersion);
        // Version 2 and anything later fall to empty branches, so this method creates the table
        // only for versions 0 and 1.
        switch (oldVersion) {

            case 0:
            case 1:
                db.execSQL(createTable());
                break;

            case 2:
                break;
            default:
                break;
        }
    }


    public static final class Columns extends BaseColumns {


        /**
         * 用户账号
         */
        public static final String ACCOUNT = "account";

        /**
         * 团队id
         */
        public static final String TEAMID = "teamid";

        /**
         * 最后阅读时间
         */
        public static final String READ_TIME = "read_time";

        /**
         * 最后一条读取到消息的id
         */
        public static final String LAST_READ_ID = "last_read_id";
    }
}
