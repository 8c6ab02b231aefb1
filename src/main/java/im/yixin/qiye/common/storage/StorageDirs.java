/*
 * Resolves named app directories under a base location chosen by a numeric type, creating them on
 * demand, and builds hashed file paths inside the file directory. getStorageDir2 maps type 0 to
 * the parent of the first external cache directory, 1 to the first external files directory and 2
 * to the first external cache directory. When that is unavailable, it falls back to the
 * ExternalStorage root if write permission holds, and otherwise returns "". Most getters take the
 * context from AppState, and the subfolder helpers nest under the file or image directory.
 */
package im.yixin.qiye.common.storage;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import im.yixin.b.qiye.common.util.file.FileUtil;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.common.util.storage.spec.DirSpec;
import im.yixin.app.qiye.model.state.AppState;

import java.io.File;
import java.io.IOException;

public class StorageDirs {

    /**
     * 获得log目录
     */
    public static String getLogDir() {
        return getDir(AppState.getContext(), StorageCategory.LOGTYPE.value);
    }

    /**
     * 获得Sdk目录
     */
    public static String getSdkDir() {
        return getDir(AppState.getContext(), StorageCategory.SDK.value);
    }


    /**
     * 获得file目录
     */
    public static String getFileDir() {
        return getDir(AppState.getContext(), StorageCategory.FILE.value);
    }


    /** The public folder pictures are saved to, ending in "/". */
    public static String getPictureDir() {
        return StorageManager.getWorkDir();
    }

    public static String getImageDir() {
        return getDir(AppState.getContext(), StorageCategory.IMAGE.value);
    }


    public static String getDir(Context context, DirSpec spec) {
        String save = getStorageDir2(context, spec.getType());
        // Returning "" here matters because new File("", name) would resolve name against the
        // filesystem root.
        if (TextUtils.isEmpty(save)) {
            return "";
        }
        File dir = new File(save, spec.getName());
        if (!dir.exists()) {
            // The result of mkdirs is ignored, so the path is returned even when creation failed.
            dir.mkdirs();
        }
        return dir.getPath();
    }


    private static String getStorageDir2(Context context, int type) {
        File baseDir;
        try {
            if (type == 0) {
                File[] dirs = ContextCompat.getExternalCacheDirs(context);
                baseDir = dirs != null && dirs.length > 0 ? dirs[0] : null;
                if (baseDir != null) {
                    // The parent of the external cache directory is the app's package-level
                    // external folder, for example .../Android/data/<package>/cache becomes
                    // .../Android/data/<package>.
                    baseDir = baseDir.getParentFile();
                }
            } else if (type == 1) {
                File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
                baseDir = dirs != null && dirs.length > 0 ? dirs[0] : null;
            } else if (type == 2) {
                File[] dirs = ContextCompat.getExternalCacheDirs(context);
                baseDir = dirs != null && dirs.length > 0 ? dirs[0] : null;
            } else {
                baseDir = null;
            }
        } catch (Exception e) {
            // Exceptions from the ContextCompat calls, such as those caused by a null context, are
            // treated as having no base directory.
            e.printStackTrace();
            baseDir = null;
        }

        // 外置存储目录不可用时, 有写权限则退回到存储根目录
        if (baseDir != null) {
            return baseDir.getPath();
        } else if (StorageManager.ensureWritePermission()) {
            // A null type returns the ExternalStorage root, which ends with "/".
            return StorageManager.getFolderPath(null);
        } else {
            Logger.e("stroage", String.format("get save directory failed, method=getStorageDir(%d)", type));
        }

        return "";
    }

    /**
     * 获取应用内置存储中的根目录
     */
    public static String getAppDataDir() {
        return AppState.getContext().getApplicationInfo().dataDir;
    }


    /**
     * 保证目录
     */
    public static boolean ensureDir(String destination) {
        return FileUtil.createDirectory(destination, false);
    }

    private static String getOrCreatePath(String name, boolean isFile) {

        File file = new File(getFileDir(), name);


        if (!file.exists()) {
            if (isFile) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // mkdir creates only the last level; the file directory above it was already
                // created by getDir.
                file.mkdir();
            }
        }

        return file.getPath();
    }


    /**
     * 获取邮件附件文件夹路径
     */
    public static String getMailAttachmentDir() {
        return getOrCreatePath("mail_attachment", false);
    }

    /**
     * 获取群文件存储目录
     */
    public static String getTeamFileDir() {
        return getOrCreatePath("team_file", false);
    }

    /**
     * 获取重要通知目录
     */
    public static String getImportantNoticeDir() {
        return getOrCreatePath("important_notice", false);
    }

    /**
     * 系统表情图片目录
     */
    public static String getStickerDir() {
        File file = new File(getImageDir(), "sticker");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * 获取默认文件保存路径
     */
    public static String getDefaultDir() {
        return getFileDir();
    }

    private static final char PATH_SEPARATOR_CHAR = '/';

    /**
     * 拼接文件路径
     */
    public static final String buildFilePath(String prefix, String filename, String extension) {
        if (TextUtils.isEmpty(extension)) {
            // The filename is used only to supply a missing extension and does not otherwise
            // appear in the path.
            extension = im.yixin.qiye.common.file.FileUtil.getFileExtension(filename);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(StorageDirs.getFileDir()).append(PATH_SEPARATOR_CHAR);
        // The name is the hash of prefix, so the same prefix always maps to the same file, for
        // example <fileDir>/<hash>.pdf.
        sb.append(HashUtils.hash(prefix));
        if (!TextUtils.isEmpty(extension)) {
            sb.append('.').append(extension);
        }
        return sb.toString();
    }
}
