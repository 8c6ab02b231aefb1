package im.yixin.qiye.common.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;

import java.io.File;

public class StorageManager {

    /**
     * 初始化存储目录
     */
    public static void initRootDir(Context context) {
        // The root goes under the internal cache dir. If there is no context, the empty string
        // makes ExternalStorage use its external package folder.
        String cacheRoot = getCacheRoot();
        ExternalStorage.getInstance().init(context, cacheRoot);
    }

    /**
     * 重设数据根目录
     *
     * @param context 应用环境的{@code Context}对象
     * @param rootDir 数据根目录
     */
    public static void setRootDir(Context context, String rootDir) {
        ExternalStorage.getInstance().init(context, rootDir);
    }

    /**
     * 获得指定空间的文件路径
     *
     * @param key  文件的唯一标识，如url等
     * @param type 文件类型
     * @return 类型为type的文件在设备上的路径，路径为空时返回null
     */
    public static String getFilePath(String key, FileType type) {
        // Empty resolves become null, and the parent folder is created so callers can write
        // straight away.
        String path = ExternalStorage.getInstance().getFilePath(key, type);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File f = new File(path);
        File pf = f.getParentFile();
        if (pf != null && !pf.exists()) {
            pf.mkdirs();
        }
        return path;
    }

    /**
     * 返回app的缓存的根目录
     */
    public static String getCacheRoot() {
        // Returns "" when no context exists yet.
        if (AppState.getContext() == null) {
            return "";
        }
        File file = AppState.getContext().getCacheDir();
        return file.getAbsolutePath();
    }

    /**
     * 外部存储是否可用
     */
    public static boolean isExternalStorageAvailable() {
        return ExternalStorage.getInstance().isStorageMounted();
    }

    /**
     * 判断存储空间是否足够存放该类文件
     */
    public static boolean hasEnoughSpace(FileType type) {
        // An unmounted root reports insufficient space without querying StatFs.
        if (!ExternalStorage.getInstance().isStorageMounted()) {
            return false;
        }

        long avai = ExternalStorage.getInstance().getAvailableSpace();
        return avai >= type.getStorageMinSize();
    }

    /**
     * 获得指定空间已存在的文件路径
     *
     * @param key  文件的唯一标识，如url等
     * @param type 文件类型
     * @return 类型为type的文件在设备上的路径，若文件不存在则返回空串
     */
    public static String getExistingPath(String key, FileType type) {
        return ExternalStorage.getInstance().getExistingPath(key, type);
    }

    /**
     * 获得该类文件的存储路径
     *
     * @param type 文件类型
     * @return 类型为type的文件存储路径
     */
    public static String getFolderPath(FileType type) {
        return ExternalStorage.getInstance().getFolderPath(type);
    }

    /**
     * 工作根目录
     */
    public static String getWorkDir() {
        return buildWorkDir(true);
    }

    public static String buildWorkDir(boolean appendSeparator) {
        // Gives public Pictures/yixinwork, ending in "/" when appendSeparator is true.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        return new StringBuilder(path).append("/").append("yixinwork").append(appendSeparator ? "/" : "").toString();
    }

    /**
     * 重新检查外存储卡写权限
     *
     * @return 是否有写权限
     */
    /** Files can be written: the storage is mounted and the app may write to it. */
    public static boolean isStorageReady() {
        return isExternalStorageAvailable() && ensureWritePermission();
    }

    /** The public folder pictures and videos are saved to, ending in "/". */
    public static String getSaveDir() {
        return getWorkDir();
    }

    public static boolean ensureWritePermission() {
        // Re-queries the system only while permission has not yet been seen.
        return ExternalStorage.getInstance().refreshPermission();
    }
}
