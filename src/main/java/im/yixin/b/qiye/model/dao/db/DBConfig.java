package im.yixin.b.qiye.model.dao.db;

import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.storage.StorageType;

import java.io.File;

public class DBConfig {

    /**
     * Current schema version; the tables' onUpgrade steps run up to here.
     */
    public static final int DB_VERSION = 15;

    /**
     * Full path of the database file: the app's database directory, or the account's own
     * directory under it when accountDir is set. The directory is created when missing.
     */
    public static String getDbPath(String name, boolean accountDir) {
        String dir = StorageType.DB.path;
        if (accountDir) {
            String account = AppState.getAccount();
            dir = dir + File.separator + (TextUtils.isEmpty(account) ? "0" : account);
        }
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        return dir + File.separator + name;
    }
}
