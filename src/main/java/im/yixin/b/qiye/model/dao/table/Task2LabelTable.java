/*
 * Defines the task2label table, which links label ids to task ids with one row per pair.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Task2LabelTable  extends SQLTable {

    /**
     * 表名
     */
    public static final String TABLE_NAME="task2label";

    /**
     * 字段
     */
    public static final class Columns extends SQLTable.BaseColumns {

        /**
         * 标签ID
         */
        public static final String LABEL_ID = "label_id";

        /**
         * 任务ID
         */
        public static final String TASK_ID = "task_id";
    }


    @Override
    public String createTable() {
        StringBuffer sb = new StringBuffer();
        // The UNIQUE constraint on (label_id, task_id) rejects a second row for the same pair.
        // Both ids default to 0 when a write leaves them out, and _id is the declared primary key.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(getName()).append("(")
                .append("_id").append(" LONG PRIMARY KEY,")
                .append(Columns.LABEL_ID).append(" LONG DEFAULT 0,")
                .append(Columns.TASK_ID).append(" LONG DEFAULT 0,")
                .append(String.format("UNIQUE (%s,%s)",Columns.LABEL_ID,Columns.TASK_ID))
                .append(")");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades from versions 0 through 9 create the table; IF NOT EXISTS keeps a repeated run
        // harmless.
        switch (oldVersion){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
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
}
