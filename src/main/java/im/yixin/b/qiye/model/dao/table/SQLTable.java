package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * One table of a TDatabase: its name, its create statement and its upgrade steps, plus the
 * operations AppDbProvider runs on it.
 */
public abstract class SQLTable {

    /**
     * Base of every table's column names.
     */
    public static class BaseColumns {
    }

    public abstract String getName();

    public abstract String createTable();

    /**
     * Brings the table from oldVersion to newVersion; runs inside the database's upgrade
     * transaction, oldVersion 0 meaning a new database.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public int delete(SQLiteDatabase db, String where, String[] whereArgs) {
        return db.delete(getName(), where, whereArgs);
    }

    public long insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(getName(), null, values);
    }

    public long insertOrReplace(SQLiteDatabase db, ContentValues values) {
        return db.replace(getName(), null, values);
    }

    public int update(SQLiteDatabase db, ContentValues values, String where, String[] whereArgs) {
        return db.update(getName(), values, where, whereArgs);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(getName(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, String limit) {
        return db.query(getName(), projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        return db.query(getName(), projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    /**
     * A complete statement (AppDbProvider.EXECSQL); its values come as selectionArgs.
     */
    public Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }
}
