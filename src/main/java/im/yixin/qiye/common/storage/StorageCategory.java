/*
 * Every category uses type 0, which StorageDirs.getDir resolves to the parent of the first
 * external cache directory.
 */
package im.yixin.qiye.common.storage;

/**
 * 存储目录类别, 类型: 0-外置存储应用根目录, 1-外置存储files目录, 2-外置存储cache目录
 */
public enum StorageCategory {
    LOGTYPE("log", 0),
    IMAGE("image", 0),
    SDK("sdk", 0),
    FILE("file", 0),
    TEMP("temp", 0),
    ;

    public DirEntry value;

    StorageCategory(String name, int type) {
        value = new DirEntry(name, type);
    }
}
