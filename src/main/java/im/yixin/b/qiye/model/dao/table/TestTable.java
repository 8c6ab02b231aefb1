/*
 * Defines a SQLite table named "test" with an autoincrementing _id, a VARCHAR name column and an
 * INTEGER value column that defaults to 1. The same create statement serves the base table and the
 * upgrade path. Three static helpers each build a new ContentValues row with a fixed name/value
 * pair for inserting sample rows.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;

public class TestTable extends SQLTable {

    @Override
    public String getName() {//当此table固定时，请将此方法用final修饰
        return "test";
    }

    /**
     * 定义table中不变的键值
     */
    public static final class Columns extends SQLTable.BaseColumns {

        public static final String NAME = "name";

        public static final String VALUE = "value";

    }

    @Override
    public String createTable() {
        Logger.log("createtable.....");
        // IF NOT EXISTS makes the statement a no-op when the table is already there, so onUpgrade
        // can run it without failing. UNIQUE (_id) only repeats what the primary key already
        // enforces.
        String sql = "CREATE TABLE "
                + " IF NOT EXISTS "
                + getName()
                + " ( "
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Columns.NAME
                + " VARCHAR,"
                + Columns.VALUE
                + " INTEGER  DEFAULT 1, UNIQUE (_id))";

        return sql;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int olderVersion, int currentVersion) {
        Logger.log("onupgrade ==" + olderVersion);
        // Old versions 0 and 1 fall through to the same case and create the table. Any other old
        // version, for example 2, leaves the schema untouched.
        switch (olderVersion) {
        case 0:
        case 1:
            String sqlCreate = createTable();
            sqLiteDatabase.execSQL(sqlCreate);
            break;
        default:
            break;
        }

    }

    /**
     * No _id is put, so the database assigns one on insert. This row is name "wwww" with value
     * 100.
     */
    public static ContentValues getContentValueContactInfo() {
        ContentValues addUser = new ContentValues();
        addUser.put(TestTable.Columns.NAME, "wwww");
        addUser.put(TestTable.Columns.VALUE, 100);
        return addUser;
    }

    public static ContentValues getContentValueContactInfo1() {
        ContentValues addUser = new ContentValues();
        addUser.put(TestTable.Columns.NAME, "www");
        addUser.put(TestTable.Columns.VALUE, 300);
        return addUser;
    }

    public static ContentValues getContentValueContactInfo2() {
        ContentValues addUser = new ContentValues();
        addUser.put(TestTable.Columns.NAME, "dddd");
        addUser.put(TestTable.Columns.VALUE, 400);
        return addUser;
    }

}
