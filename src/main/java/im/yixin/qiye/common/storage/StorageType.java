/*
 * App-internal storage paths are computed once, when the enum first loads, so AppState must
 * already hold a context at that point.
 */
package im.yixin.qiye.common.storage;

import java.io.File;

public enum StorageType {
    FILES(StorageDirs.getAppDataDir() + File.separator + "files"),
    CACHE(StorageDirs.getAppDataDir() + File.separator + "cache"),
    DB(StorageDirs.getAppDataDir() + File.separator + "databases"),
    ;

    public String path;

    StorageType(String path) {
        this.path = path;
    }
}
