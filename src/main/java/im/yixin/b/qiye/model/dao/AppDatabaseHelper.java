/*
 * Sets up and tears down the app's databases and offers schema helpers for upgrades. The singleton
 * first registers every MatchURI table with its database, then opens the databases not tied to an
 * account. initForAccount opens the per-account ones after login and deInitLogin closes them
 * again, so these two calls pair up around each login. The static helpers work on any open
 * SQLiteDatabase and report errors by logging or returning false.
 */
package im.yixin.b.qiye.model.dao;

import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.db.DB;
import im.yixin.b.qiye.model.dao.db.DBConfig;
import im.yixin.b.qiye.model.dao.table.SQLTable;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;

public class AppDatabaseHelper {
    private static final String TAG = "AppDatabaseHelper";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AppDatabaseHelper dbHelper;
    CDiskDataSource mCDiskDS = null;

    public static AppDatabaseHelper getInstance() {
        if (dbHelper == null) {
            synchronized (AppDatabaseHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new AppDatabaseHelper();
                }
            }
        }
        return dbHelper;
    }

    /**
     * Tables are registered on their databases before any database is opened here; account
     * databases stay closed until initForAccount supplies their per-account path.
     */
    public void initApp(Context context) {
        // 在此处注册新的表格
        for (MatchURI matchUri : MatchURI.values()) {
            SQLTable table = matchUri.table;
            matchUri.db.tDb.registTable(table);
        }
        // init db
        for (DB iDB : DB.values()) {
            if (iDB.isAccountDir == false) {
                String dbBdir = DBConfig.getDbPath(iDB.tDb.getName(), false);
                iDB.tDb.setDir(dbBdir);
                iDB.tDb.openOrCreate(false);
            }
        }

    }

    public void initForAccount(Context context) {
        for (DB iDB : DB.values()) {
            if (iDB.isAccountDir == true) {
                String dbBdir = DBConfig.getDbPath(iDB.tDb.getName(), true);
                iDB.tDb.setDir(dbBdir);
                iDB.tDb.openOrCreate(true);
            }
        }
    }

    /**
     * Only account databases are closed; the databases opened in initApp stay open across logins.
     */
    public void deInitLogin() {
        for (DB iDB : DB.values()) {
            if (iDB.isAccountDir == true) {
                iDB.tDb.closeDb();
                iDB.tDb.setDir(null);
            }
        }
    }

    /**
     * Built lazily on the first call from the application context rather than an activity's, then
     * reused for this helper's lifetime.
     */
    public CDiskDataSource getCDiskDataSource() {
        if (mCDiskDS == null) {
            synchronized (CDiskDataSource.class) {
                if (mCDiskDS == null) {
                    mCDiskDS = new CDiskDataSource(AppState.getContext().getApplicationContext());

                }
            }
        }

        return mCDiskDS;
    }

    /**
     * 添加字段
     *
     * @param db
     * @param tableName
     * @param columnType 字段类型，为 "text" 时默认值按字符串处理
     */
    public static final void addColumnToTable(SQLiteDatabase db, String tableName, final String colname, String columnType,
                                              String defaultVal) {
        // Does nothing when the column already exists, so the same upgrade step can run more than
        // once.
        if (!checkColumnExist(db, tableName, colname)) {
            db.beginTransaction();
            try {
                db.execSQL(String.format("alter table %s add %s %s", tableName, colname, columnType));
                if (defaultVal != null) {
                    // For type text the default is quoted with inner quotes doubled, so O'Brien
                    // becomes 'O''Brien'; for other types it is pasted in as is, e.g. 0.
                    String sql = String.format("update %s set %s=%s", tableName, colname, "text".equals(columnType) ? "'" + defaultVal.replace("'", "''") + "'" : defaultVal);
                    db.execSQL(sql);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "addColumnToTable error:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the column names; a missing table throws
            // and yields false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "checkColumnExists:" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static boolean isTableExist(SQLiteDatabase db, final String tableName) {
        final String sql;

        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        boolean ret = false;
        try {
            // Counts sqlite_master entries of type table with the trimmed name; any error also
            // gives false.
            sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    public static final void setCustomDatabaseFiles() {

    }

}
