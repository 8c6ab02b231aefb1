/*
 * Describes the department table: its name, its columns, the CREATE TABLE statement, the column
 * list used for queries, and the mapping from a Department to ContentValues. An upgrade from any
 * stored version 0 through 9 runs the create statement, and because it uses IF NOT EXISTS it
 * leaves an existing table and its rows alone.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.contact.model.Department;

public class DepartmentTable extends SQLTable{
    /**
     * 表名
     */
    public static final String TABLE_NAME = "department";

    /**
     * 包含列
     */
    public static String[] selections = {
            Columns.DEPARTMENTID,
            Columns.PARENTID,
            Columns.NAME,
            Columns.DEPTH,
            Columns.SORT,
            Columns.STATE,
            Columns.TIMETAG,
            Columns.USERNUM,
            Columns.VISIBLE,
    };

    /**
     * 列
     */
    public static final class Columns extends BaseColumns {
        public static final String DEPARTMENTID = "departmentId";
        public static final String NAME = "name";
        public static final String DEPTH = "depth";
        public static final String PARENTID = "parentId";
        public static final String USERNUM = "userNum";
        public static final String SORT = "sort";
        public static final String STATE = "state";
        public static final String TIMETAG = "timetag";
        public static final String VISIBLE = "visible";
    }

    @Override
    public String createTable(){

        StringBuffer sb = new StringBuffer();
        // For example, this builds "CREATE TABLE  IF NOT EXISTS department(departmentId VARCHAR
        // PRIMARY KEY,...)". The departmentId primary key means two rows with the same id
        // conflict.
        sb.append("CREATE TABLE ").append(" IF NOT EXISTS ").append(getName()).append("(");

        sb.append(Columns.DEPARTMENTID).append(" VARCHAR PRIMARY KEY,");
        sb.append(Columns.NAME).append(" VARCHAR,");
        sb.append(Columns.DEPTH).append(" INTEGER,");
        sb.append(Columns.PARENTID).append(" VARCHAR,");
        sb.append(Columns.USERNUM).append(" INTEGER,");
        sb.append(Columns.SORT).append(" INTEGER,");
        sb.append(Columns.STATE).append(" INTEGER ,");
        // SQLite gives a column declared LONG numeric affinity.
        sb.append(Columns.TIMETAG).append(" LONG ,");
        sb.append(Columns.VISIBLE).append(" INTEGER");
        sb.append(")");

        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("contacttable::onupgrade =="+oldVersion);
        // Versions 10 and above match no case, so nothing runs. No case alters existing columns.
        switch(oldVersion) {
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
        }
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /**
     * Fills all nine columns from the Department into a new ContentValues on each call.
     */
    public static ContentValues getContentValues(Department department) {
        ContentValues value = new ContentValues();
        value.put(Columns.DEPARTMENTID, department.getDeptId());
        value.put(Columns.PARENTID, department.getParentId());
        value.put(Columns.NAME, department.getName());
        value.put(Columns.DEPTH, department.getDepth());
        value.put(Columns.SORT, department.getSort());
        value.put(Columns.STATE, department.getState());
        value.put(Columns.TIMETAG, department.getTimetag());
        value.put(Columns.USERNUM, department.getUserNum());
        value.put(Columns.VISIBLE, department.getVisible());
        return value;
    }
}
