/*
 * Holds one shared FileMetaData, the action file, in a lazily created process-wide instance for
 * passing a file between callers. getInstance uses double-checked locking on a volatile field.
 * reset drops the instance, so the next getInstance returns a fresh one with a null action file,
 * while references already held keep the old object.
 */
package im.yixin.b.qiye.module.cloudstorage;

import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;

/**
 * 云盘通用类，一般用于数据传递
 */
public class CloudContext {

    private static volatile CloudContext instance = null;

    private FileMetaData actionFile;

    public static CloudContext getInstance() {

        if (instance == null) {
            synchronized (CloudContext.class) {
                if (instance == null) {
                    instance = new CloudContext();
                }
            }
        }
        return instance;
    }

    public static void reset() {
        synchronized (CloudContext.class) {
            instance = null;
        }
    }

    public FileMetaData getActionFile() {
        return actionFile;
    }

    public void setActionFile(FileMetaData actionFile) {
        this.actionFile = actionFile;
    }

}
