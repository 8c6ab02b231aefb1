/*
 * Runs table operations for a MatchURI entry. Each call opens that entry's database if needed,
 * hands the work to the entry's SQLTable, and hides failures behind a fallback value (0, -1 or
 * null). Operations can also be wrapped as DBOperation objects and run together by applyBatch
 * inside one transaction, where a -1 result cancels the whole batch.
 */
package im.yixin.b.qiye.model.dao;

import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.db.TDatabase;
import im.yixin.b.qiye.model.dao.table.SQLTable;

import java.util.ArrayList;

public class AppDbProvider {
    /**
     * When passed as sortOrder to any query method, selection is run as a full raw SQL statement
     * with selectionArgs bound, and projection, grouping and limit are ignored.
     */
    public static final String EXECSQL = "sql";//用来直接执行sql

    /**
     * 删除数据
     */
    public int delete(MatchURI matchUri, String where, String[] whereArgs) {
        // Returns the deleted row count from the table; a null table or any exception gives 0, and
        // the exception is dropped without logging.
        try {
            SQLiteDatabase db = initDb(matchUri);
            SQLTable sqlTable = matchUri.table;
            if (sqlTable != null) {
                return sqlTable.delete(db, where, whereArgs);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 插入数据
     */
    public long insert(MatchURI matchUri, ContentValues values) {
        // -1 stays the result when the table is null or the insert throws; applyBatch treats -1 as
        // failure.
        long ret = -1;
        try {
            SQLiteDatabase db = initDb(matchUri);
            SQLTable sqlTable = matchUri.table;
            if (sqlTable != null) {
                ret = sqlTable.insert(db, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 替换插入
     */
    public long insertOrReplace(MatchURI matchUri, ContentValues values) {
        // Same fallback of -1 as insert, but exceptions here are swallowed without printing.
        long ret = -1;
        try {
            SQLiteDatabase db = initDb(matchUri);
            SQLTable sqlTable = matchUri.table;
            if (sqlTable != null) {
                ret = sqlTable.insertOrReplace(db, values);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns a cursor the caller must close, or null when the table is null or the query throws.
     */
    public Cursor query(MatchURI matchUri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        try {
            SQLiteDatabase db = initDb(matchUri);
            SQLTable sqlTable = matchUri.table;
            if (sqlTable != null) {
                if (!TextUtils.isEmpty(sortOrder) && EXECSQL.equals(sortOrder)) {//用来直接执行sql
                    return sqlTable.rawQuery(db, selection, selectionArgs);
                } else {
                    return sqlTable.query(db, projection, selection, selectionArgs, sortOrder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取数据
     * <p/>
     * Cursor
     */
    public Cursor query(MatchURI matchUri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, String limit) {
        try {

            SQLiteDatabase db = initDb(matchUri);
            SQLTable sqlTable = matchUri.table;
            if (sqlTable != null) {
                // The raw path ignores projection and limit, so a caller wanting a limit must
                // write it into the SQL.
                if (!TextUtils.isEmpty(sortOrder) && EXECSQL.equals(sortOrder)) {//用来直接执行sql
                    return sqlTable.rawQuery(db, selection, selectionArgs);
                } else {
                    return sqlTable.query(db, projection, selection, selectionArgs, sortOrder, limit);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取数据
     * <p/>
     * Cursor
     */
    public Cursor query(MatchURI matchUri, String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        try {

            SQLiteDatabase db = initDb(matchUri);
            SQLTable sqlTable = matchUri.table;
            if (sqlTable != null) {
                if (!TextUtils.isEmpty(sortOrder) && EXECSQL.equals(sortOrder)) {//用来直接执行sql
                    return sqlTable.rawQuery(db, selection, selectionArgs);
                } else {
                    // Passes grouping and having through to the table; unlike the first query
                    // overload, failures here are not printed.
                    return sqlTable.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 更新数据
     */
    public int update(MatchURI matchUri, ContentValues values, String where, String[] whereArgs) {
        // Returns the updated row count, or 0 on a null table or exception; a 0 from here never
        // fails a batch.
        try {
            SQLiteDatabase db = initDb(matchUri);
            SQLTable sqlTable = matchUri.table;
            if (sqlTable != null) {
                return sqlTable.update(db, values, where, whereArgs);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Reopens the entry's database when it is null or closed, passing that DB's isAccountDir flag.
     * Every provider method goes through here, so callers need not open databases themselves.
     */
    public SQLiteDatabase initDb(MatchURI matchUri) {
        TDatabase tempDb = matchUri.db.tDb;
        if (tempDb.db == null || !tempDb.db.isOpen()) {
            tempDb.openOrCreate(matchUri.db.isAccountDir);
        }

        return tempDb.db;
    }

    public DBResulte[] applyBatch(ArrayList<DBOperation> list, MatchURI matchUri)
            throws OperationApplicationException {
        SQLiteDatabase db = initDb(matchUri);
        // All operations share this transaction; each operation calls back into this provider,
        // which reaches the same open database through initDb.
        db.beginTransaction();
        try {
            int result = list.size();
            DBResulte[] results = new DBResulte[result];
            boolean fail = false;
            for (int i = 0; i < result; i++) {
                results[i] = list.get(i).apply(this, matchUri);
                // Cursor results are skipped, and a value fails the batch only when its text is
                // -1, which the insert methods return on failure; a delete or update that matches
                // 0 rows does not fail it.
                if (results[i] != null && results[i].getValue() != null
                        && !(results[i].getValue() instanceof Cursor)) {
                    if ("-1".equals(String.valueOf(results[i].getValue().toString()))) {
                        fail = true;
                        Logger.e("db", "db applyBatch failed");
                        // Example: three inserts returning 5, then -1, then never run give results
                        // [5, -1, null], and nothing is committed because the success mark is
                        // never set.
                        break;
                    }
                }
            }
            if (!fail) {
                db.setTransactionSuccessful();
            }

            // The array is returned even on failure, so callers must check its entries rather than
            // wait for an exception.
            return results;
        } finally {
            // endTransaction always runs, rolling back unless the batch was marked successful.
            db.endTransaction();
        }
    }

    /**
     * Captures the values now; the insert runs only when applyBatch calls apply, against the
     * MatchURI passed there.
     */
    public DBOperation applyInsert(final ContentValues values) {
        return new DBOperation() {

            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI matchUri) {
                DBResulte result = new DBResulte();
                result.setValue(provider.insert(matchUri, values));
                return result;
            }
        };
    }

    public DBOperation applyInsertOrReplace(final ContentValues values) {
        return new DBOperation() {

            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI matchUri) {
                DBResulte result = new DBResulte();
                result.setValue(provider.insertOrReplace(matchUri, values));
                return result;
            }
        };
    }

    /**
     * The result may hold an open Cursor, which applyBatch does not close; the caller owns it.
     */
    public DBOperation applyQuery(final String[] projection, final String selection, final String[] selectionArgs,
                                  final String sortOrder) {
        return new DBOperation() {

            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI matchUri) {
                DBResulte result = new DBResulte();
                result.setValue(provider.query(matchUri, projection, selection, selectionArgs, sortOrder));
                return result;
            }
        };
    }

    public DBOperation applyDelete(final String selection, final String[] selectionArgs) {
        return new DBOperation() {
            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI matchUri) {
                DBResulte result = new DBResulte();
                result.setValue(provider.delete(matchUri, selection, selectionArgs));
                return result;
            }
        };
    }

    public DBOperation applyUpdate(final ContentValues values, final String selection, final String[] selectionArgs) {
        return new DBOperation() {
            @Override
            public DBResulte apply(AppDbProvider provider, MatchURI matchUri) {
                DBResulte result = new DBResulte();
                result.setValue(provider.update(matchUri, values, selection, selectionArgs));
                return result;
            }
        };
    }

}
