/*
 * Singleton that fixes one root directory for typed files, creates a subdirectory for each
 * FileType under it plus a .nomedia marker, and builds file and folder paths beneath it. init must
 * run before the path and space methods, because rootPath stays null until then. init prefers the
 * given directory and otherwise falls back to a folder named after the package on external
 * storage. Write permission is cached, and refreshPermission rechecks it, preparing the folders
 * when it turns true.
 */
package im.yixin.qiye.common.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import im.yixin.b.qiye.common.prefs.AccountPrefs;

import java.io.File;
import java.io.IOException;

/**
 * 将sd卡或内部存储区域的目录作为根目录
 */
class ExternalStorage {

    /**
     * Created lazily by the synchronized getInstance; StorageManager reaches all storage state
     * through this one object.
     */
    private static ExternalStorage instance;

    /**
     * Once set, it always ends with "/", so type storage paths and keys are appended without
     * adding a separator.
     */
    private String rootPath = null;

    protected static String noMediaFileName = ".nomedia";

    private Context context;

    /**
     * Starts true, and refreshPermission returns early while it is true, so a recheck only happens
     * after a check has returned false.
     */
    private boolean permissionGranted = true;

    private ExternalStorage() {
    }

    public synchronized static ExternalStorage getInstance() {
        if (instance == null) {
            instance = new ExternalStorage();
        }
        return instance;
    }

    /**
     * Calling init again keeps a root set by an earlier call when rootDir is empty or cannot
     * become a directory; only when no root exists yet is the external package folder used.
     */
    public void init(Context context, String rootDir) {
        this.context = context;
        permissionGranted = checkWritePermission(context);

        if (!TextUtils.isEmpty(rootDir)) {
            File rf = new File(rootDir);
            if (!rf.exists()) {
                rf.mkdirs();
            }
            // mkdirs may fail, or the path may be a regular file, so only an existing directory is
            // accepted as the root.
            if (rf.exists() && !rf.isFile()) {
                rootPath = rootDir;
                // For example "/data/cache" becomes "/data/cache/".
                if (!rootPath.endsWith("/")) {
                    rootPath = rootPath + '/';
                }
            }
        }

        if (TextUtils.isEmpty(rootPath)) {
            // 使用外置存储下以包名命名的目录
            resolveRootPath(context);
        }

        // Runs whatever the permission result is, so the folder tree is attempted on every init.
        prepareFolders();
    }

    private boolean checkWritePermission(Context context) {
        if (context == null) {
            return false;
        }
        if (AccountPrefs.isConfirmPrivatePolicy()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getApplicationInfo().packageName));
        return permission;
    }

    public boolean refreshPermission() {
        final String TAG = "ExternalStorage";

        if (permissionGranted) {
            return true;
        } else {
            // Uses the context stored by init; before init it is null and the check returns false.
            permissionGranted = checkWritePermission(context);
            if (permissionGranted) {
                Log.i(TAG, "get permission to access storage");
                prepareFolders();
            }
        }

        return permissionGranted;
    }

    private void resolveRootPath(Context context) {
        rootPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/";
    }

    private void prepareFolders() {
        File file = new File(rootPath);
        // A plain file occupying the root's name is removed so the mkdirs calls below can create
        // the directory tree.
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }

        boolean success = true;
        FileType[] fileTypes = FileType.values();
        for (FileType fileType : fileTypes) {
            // The &= still runs ensureDirectory for every type after a failure, but the .nomedia
            // marker is written only if all of them succeeded.
            success &= ensureDirectory(rootPath + fileType.getStoragePath());
        }

        if (success) {
            // 添加no media文件, 让MediaScanner忽略扫描该目录
            createNoMediaFile(rootPath);
        }
    }

    private boolean ensureDirectory(String path) {
        File parentDir = new File(path);
        boolean exist = parentDir.exists();
        if (!exist) {
            exist = parentDir.mkdirs();
        }
        return exist;
    }

    private void createNoMediaFile(String path) {
        // rootPath already ends with "/", so the extra separator gives a doubled slash, which
        // java.io.File normalizes.
        String mediaFilePath = path + "/" + noMediaFileName;
        File file = new File(mediaFilePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            // An IOException is only printed, leaving the directory without the marker.
            e.printStackTrace();
        }
    }

    public String getFilePath(String key, FileType type) {
        return resolvePath(key, type, false, false);
    }

    /**
     * folderOnly drops the key. With exist set, the path must exist, be a directory when
     * folderOnly and a non-directory otherwise, or "" is returned. The key follows the type's
     * storage path with no separator added.
     */
    private String resolvePath(String key, FileType type, boolean folderOnly, boolean exist) {
        String typePath = getFolderPath(type);
        StringBuilder sb = new StringBuilder(typePath);
        if (!folderOnly) {
            sb.append(key);
        }
        String path = sb.toString();
        File file = new File(path);
        if (exist) {
            if (!file.exists() || (folderOnly && !file.isDirectory()) || (!folderOnly && file.isDirectory())) {
                path = "";
            }
        }
        return path;
    }

    public String getFolderPath(FileType type) {
        if (type != null) {
            // A null type yields the root itself, which StorageDirs uses as its fallback base.
            return rootPath + type.getStoragePath();
        } else {
            return rootPath;
        }
    }

    public String getExistingPath(String key, FileType type) {
        // An empty key would resolve to the type folder itself, which the non-directory check then
        // rejects anyway.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return resolvePath(key, type, false, true);
    }

    public boolean isStorageMounted() {
        String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean ismount = true;
        // Only a root under the external storage directory depends on the mount state; a root
        // elsewhere, such as the app cache directory, counts as mounted.
        if (rootPath.startsWith(externalRoot)) {
            ismount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
        return ismount;
    }

    public long getAvailableSpace() {
        return getAvailableBytes(rootPath);
    }

    private long getAvailableBytes(String path) {
        long available = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            // the number of free blocks available to the caller
            long freeBlocks = stat.getAvailableBlocks();
            // Both factors are held as long, so the product of block size and free blocks does not
            // overflow int.
            available = blockSize * freeBlocks;
        } catch (Exception e) {
            // Any failure, such as a path StatFs cannot read, reports 0 bytes available.
            e.printStackTrace();
            available = 0;
        }
        return available;
    }
}
