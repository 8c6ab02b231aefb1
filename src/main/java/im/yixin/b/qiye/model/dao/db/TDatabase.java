/*
 * Wraps one WCDB SQLiteDatabase. Tables register first; then openOrCreate opens the file at dir,
 * using the app key prefix bytes as the key, and copies in an older database file if one is found.
 * It then runs every registered table's onUpgrade in one transaction up to DBConfig.DB_VERSION. If
 * the stored version still differs afterwards, the version is set to 0 and the upgrade runs again,
 * so each table is upgraded from version 0. closeDb releases the handle, and decryptDb exports the
 * open database into another file.
 */
package im.yixin.b.qiye.model.dao.db;

import android.text.TextUtils;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.common.exception.UpgradeException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.table.SQLTable;

import java.io.File;
import java.util.ArrayList;

public class TDatabase {

    private String name;

    private String dir;

    /**
     * Null until openOrCreate opens it and again after closeDb; encryptOldDb and decryptDb use it
     * directly, so they need it open.
     */
    public SQLiteDatabase db;

    /**
     * Kept in registration order, which is the order onUpgrade runs in; registTable skips tables
     * already present by equals.
     */
    public ArrayList<SQLTable> tableMap = new ArrayList<SQLTable>();


    public TDatabase(String name_) {
        this.name = name_;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void registTable(SQLTable table) {
        if (!tableMap.contains(table)) {
            tableMap.add(table);
        }
    }

    public void closeDb() {
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
        }
    }

    /**
     * fl picks the older file to copy in: fl.db when true, base.db otherwise, both resolved by
     * DBConfig.getDbPath. Returns null when name or dir is empty; name is only checked, and dir is
     * the path actually opened.
     */
    final public SQLiteDatabase openOrCreate(boolean fl) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(dir)) {
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(dir, AppInfo.getAppKeyPrefix().getBytes(), null, null);
            }
            encryptOldDb(new File(fl ? DBConfig.getDbPath("fl.db", fl) : DBConfig.getDbPath("base.db", fl)));
            try {
                upgradeDatabase();
            } catch (UpgradeException e) {
                // With version 0, every table's onUpgrade sees oldVersion 0 on this second pass.
                db.setVersion(0);
                _upgrade();
            }
            return db;
        }
        return null;
    }

    // Copies an old unencrypted database into the encrypted one, then removes it
    private void encryptOldDb(File f) {
        if (f.exists()) {
            String path = f.getPath();

            db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(path)));
            int version;
            try {
                db.beginTransaction();
                try {
                    DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Read before DETACH, because the alias old is gone afterwards; setting it on main
                // makes the following upgrade start from the old file's version.
                version = (int) DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);
            } finally {
                db.execSQL("DETACH DATABASE old;");
            }
            db.setVersion(version);

            // delete old database
            f.delete();
        }
    }

    /**
     * Any file already at dir is deleted first, so main is exported into a new file attached under
     * the alias plaintext.
     */
    public void decryptDb(String dir) {
        File f = new File(dir);
        if (f.exists()) {
            f.delete();
        }
        db.execSQL(String.format("ATTACH DATABASE %s AS plaintext KEY '';", DatabaseUtils.sqlEscapeString(dir)));
        db.beginTransaction();
        DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('plaintext', 'main');", null);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("DETACH DATABASE plaintext;");
    }

    public void upgradeDatabase() throws UpgradeException {
        _upgrade();
        int version = DBConfig.DB_VERSION;
        // Fails, for example, when _upgrade returned early on a closed database and left the
        // stored version unequal to DB_VERSION.
        if (db == null || db.getVersion() != version) {
            throw new UpgradeException("Database upgrade failed!");
        }
    }

    private void _upgrade() {
        if (db == null || !db.isOpen()) {
            Logger.error("db", "db is null or not opened");
            return;
        }

        int oldVersion = db.getVersion();
        int newVersion = DBConfig.DB_VERSION;
        // All tables share one transaction: if any onUpgrade throws, endTransaction runs without
        // success, so every table rolls back and the old version stays.
        db.beginTransaction();
        try {
            for (SQLTable table : tableMap) {
                Logger.info("start upgrade table " + table.getName());
                table.onUpgrade(db, oldVersion, newVersion);
            }
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
