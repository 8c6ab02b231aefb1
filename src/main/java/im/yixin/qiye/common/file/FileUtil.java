/*
 * Static helpers for the app's file handling. They derive extensions and MIME types from paths,
 * format byte counts, and open files in other apps. They also copy images and videos into a save
 * directory and register the copies with the media store. Other helpers read a message's extension
 * maps to judge whether a file attachment has expired or must be downloaded. The open and save
 * paths share the extension and MIME helpers near the top, and getUriFromFile picks a content URI
 * or a plain file URI by SDK level. The expiry checks read the "et" and "ct" keys that
 * getRemoteExtensionWithTime writes when they are absent.
 */
package im.yixin.qiye.common.file;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.config.limit.LimitConfig;
import im.yixin.app.qiye.common.media.picker.model.GenericFileProvider;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.NumberParseUtils;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util.MainHandlerUtils;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.qiye.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own; several methods read the
 * application context from AppState instead of a passed-in context.
 */
public class FileUtil {

    /**
     * 图片后缀列表
     */
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "gif", "psd", "ia"};

    /**
     * 视频后缀列表
     */
    public static final String[] VIDEO_EXTENSIONS = {"rm", "rmvb", "avi", "mkv", "mpg", "mpeg", "wmv", "ts", "m4v", "3gp"};

    /**
     * 音频后缀列表
     */
    public static final String[] AUDIO_EXTENSIONS = {"aac", "ogg", "wav", "flac", "m4a", "ape", "amr", "wma", "3gpp"};

    /**
     * The path is lowercased before MimeTypeMap extracts the extension, so "A.PNG" maps to
     * image/png. When the map knows no type, the suffix checks fall back to JavaScript, AAC or
     * application/octet-stream, so only an empty path yields null.
     */
    public static String getMimeTypeFromPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String type = MimeTypeMap.getFileExtensionFromUrl(filePath.toLowerCase());
        String mimeType = null;
        if (type != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        }

        if (TextUtils.isEmpty(mimeType)) {
            // These tests run on the path as given, not lowercased, and match any path ending in
            // those letters, not only after a dot.
            if (filePath.endsWith("js")) {
                mimeType = "text/javascript";
            } else if (filePath.endsWith("aac")) {
                mimeType = "audio/aac";
            } else {
                mimeType = "application/octet-stream";
            }
        }
        return mimeType;
    }

    /**
     * Unlike getMimeTypeFromPath, an empty input gives an empty string, and an unknown extension
     * gives null unless the path ends in "aac". The extension comes from the last dot of the file
     * name alone, so dots in directory names do not interfere.
     */
    public static String getMimeTypeFromFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String mimeType = null;
        File file = new File(filePath);
        String type = getFileExtension(file.getName().toLowerCase());
        if (type != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        }
        if (TextUtils.isEmpty(mimeType) && filePath.endsWith("aac")) {
            mimeType = "audio/aac";
        }
        return mimeType;
    }

    /**
     * Returns the bare extension, without a dot, that MimeTypeMap registers for the type, for
     * example "png" for "image/png"; for an unregistered type the map's own result is passed
     * through, which can be null.
     */
    public static String getExtensionFromMimeType2(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * Takes the text after the last dot, or "" when there is no dot or the dot is the last
     * character. So "a.tar.gz" gives "gz", "a." gives "", and ".bashrc" gives "bashrc" because a
     * dot at index 0 still counts. The argument is used as given, so pass a file name rather than
     * a path whose directories contain dots.
     */
    public static String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            return (i > -1) && (i < (fileName.length() - 1)) ? (fileName.substring(i + 1)) : "";
        }
        return "";
    }

    /**
     * Works on the last path segment and cuts at its last dot. "/x/archive.tar.gz" gives
     * "archive.tar", "/x/notes." gives "notes", "/x/README" gives "README", and an empty path
     * gives "".
     */
    public static String getFileNameWithoutExtension(String path) {
        String fileName = getFileName(path);
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            return (i > -1) && (i < (fileName.length())) ? (fileName.substring(0, i)) : fileName;
        }
        return fileName;
    }

    public static String getFileName(String path) {
        return TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

    /**
     * 从给定字符串中，找到包含给定的图片后缀列表中存在的后缀名
     *
     * @param path     用来检测的字符串
     * @param fallback 如果未检测到合法的后缀名，使用该参数指定的后缀名
     * @return 合法的后缀名或缺省值
     */
    public static String findImageExtension(String path, String fallback) {
        if (TextUtils.isEmpty(path)) {
            return fallback;
        }

        String extension = fallback;

        // The match is a substring test anywhere in the path, not a suffix test, and the first
        // entry in IMAGE_EXTENSIONS order wins. For "/pics/a.png?x=gif" the result is "png"; a
        // path containing none of the entries keeps fallback.
        for (String ext : IMAGE_EXTENSIONS) {
            if (path.contains(ext)) {
                extension = ext;
                break;
            }
        }

        return extension;
    }

    /**
     * Exact, case-insensitive comparison against the list, so "JPG" is accepted but ".jpg" with
     * its dot is not.
     */
    public static final boolean isImageExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }

        for (String ext : IMAGE_EXTENSIONS) {
            if (ext.equalsIgnoreCase(extension)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // Only the text after the path's last dot is compared. "photo.PNG" is accepted, while
        // "dir.v2/photo" yields "v2/photo" and is rejected, as is any path without a dot.
        int extensionPos = filePath.lastIndexOf(".");
        if (extensionPos == -1) {
            return false;
        }

        String extension = filePath.substring(extensionPos + 1);
        for (String ext : IMAGE_EXTENSIONS) {
            if (ext.equalsIgnoreCase(extension)) {
                return true;
            }
        }

        return false;
    }

    /** The file is a video, by the MIME type of its extension. */
    public static boolean isVideo(String path) {
        // getMimeTypeFromPath returns application/octet-stream for unknown extensions, so only a
        // video type known to MimeTypeMap makes this true.
        String mime = getMimeTypeFromPath(path);
        return mime != null && mime.startsWith("video/");
    }

    /** A thumbnail of the picture (made if needed); the picture itself when none can be made. */
    public static String getThumbPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // For a non-empty path the result is never null: a failed thumbnail falls back to the
        // original path.
        File thumb = im.yixin.qiye.common.bitmap.BitmapRotator.createThumbnail(AppState.getContext(), new File(path));
        return thumb == null ? path : thumb.getPath();
    }

    public static boolean isGifFile(String filePath) {
        // Looks only at how the name ends, case-insensitively, and accepts any name ending in
        // "gif" with or without a dot; isGifImage checks the file content instead.
        return TextUtils.isEmpty(filePath) ? false : filePath.toLowerCase().endsWith("gif");
    }

    public static boolean isGifImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the header and build no bitmap, so
        // outMimeType is available without loading pixels. A file that cannot be decoded leaves
        // outMimeType empty and the method returns false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String out = options.outMimeType;
        if (!TextUtils.isEmpty(out)) {
            return out.toLowerCase().endsWith("gif");
        }
        return false;
    }

    /**
     * Auto asks formatFileSize to choose the unit itself from powers of 1024.
     */
    public enum SizeUnit {
        Byte,
        KB,
        MB,
        GB,
        TB,
        Auto
    }

    public static String formatFileSize(long size) {
        return formatFileSize(size, SizeUnit.Auto);
    }

    /**
     * 由于KB=1024B,为保证一致，于是使用1024做为单位进制
     */
    public static String formatFileSize(long size, SizeUnit unit) {
        return formatFileSize(size, unit, 0);
    }

    public static String formatFileSizePrecise(long size) {
        return formatFileSize(size, SizeUnit.Auto, 2);
    }

    public static String formatFileSize(long size, int decimal) {
        return formatFileSize(size, SizeUnit.Auto, decimal);
    }

    /**
     * Negative sizes yield the localized unknown-size string. Auto picks the largest unit whose
     * 1024 threshold the size reaches, then the quotient is cut to decimal places. Example: 1536
     * bytes is KB and 1536/1024 = 1.5, giving "1KB" with zero decimals and "1.50KB" with two. 1023
     * gives "1023B", and the Byte unit never shows decimals.
     */
    public static String formatFileSize(long size, SizeUnit unit, int decimal) {
        if (size < 0) {
            return AppState.getContext().getString(R.string.unknow_size);
        }

        if (unit == SizeUnit.Auto) {
            if (size < 1024d) {
                unit = SizeUnit.Byte;
            } else if (size < 1024d * 1024d) {
                unit = SizeUnit.KB;
            } else if (size < 1024d * 1024d * 1024d) {
                unit = SizeUnit.MB;
            } else if (size < 1024d * 1024d * 1024d * 1024d) {
                unit = SizeUnit.GB;
            } else {
                unit = SizeUnit.TB;
            }
        }

        BigDecimal sizeDe = new BigDecimal(size);

        switch (unit) {
            case Byte:
                return size + "B";
            case KB:
                // Each divisor is a power of two, so BigDecimal.divide without a MathContext
                // always terminates here. FLOOR then drops extra digits of the non-negative
                // quotient instead of rounding up.
                return sizeDe.divide(new BigDecimal(1024d)).setScale(decimal, RoundingMode.FLOOR).toString() + "KB";
            case MB:
                return sizeDe.divide(new BigDecimal(1024d * 1024d)).setScale(decimal, RoundingMode.FLOOR).toString() + "MB";
            case GB:
                return sizeDe.divide(new BigDecimal(1024d * 1024d * 1024d)).setScale(decimal, RoundingMode.FLOOR).toString() + "GB";
            case TB:
                return sizeDe.divide(new BigDecimal(1024d * 1024d * 1024d * 1024d)).setScale(decimal, RoundingMode.FLOOR).toString() + "TB";
            default:
                return "" + size + "B";
        }
    }

    /**
     * Sums the sizes of all files under the directory, deleting each file after counting it.
     */
    public static float getDirectorySize(String path) {
        // A missing or empty path yields 0. Subdirectories are summed recursively; directories
        // themselves stay in place while the files inside them are removed.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        float fileSize = 0;
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }

        File[] files = file.listFiles();
        for (File fileTemp : files) {
            if (fileTemp.isDirectory()) {
                String fileTempPath = fileTemp.getAbsolutePath();
                fileSize += getDirectorySize(fileTempPath);
            } else {
                // The length is read before delete because a file that no longer exists reports a
                // length of 0.
                fileSize += fileTemp.length();
                fileTemp.delete();
            }
        }
        return fileSize;
    }

    public static boolean isFileExists(String filePath) {
        return TextUtils.isEmpty(filePath) ? false : new File(filePath).exists();
    }


    public static void openFile(final Context context,
                                String path,
                                String ext,
                                String name) {
        // From API 24 the file is opened through a copy in app storage when storage is ready.
        // Otherwise, and below API 24, the original path goes straight to the viewer.
        if (VersionUtils.isSdkAtLeast(24)) {
            if (!StorageManager.isStorageReady()) {
                openFileInThirdPartyApp2(context, path, ext, name);
            } else {
                String id = HashUtils.hash(path);
                // The copy is named by the hash of the source path, so repeated opens of the same
                // path reuse one copy. ext is appended only when given, which keeps the MIME type
                // derivable from the copy's name.
                String originPath = StorageManager.getFilePath(!TextUtils.isEmpty(ext) ? id + "." + ext : id, FileType.TYPE_FILE);
                if (!new File(originPath).exists()) {
                    final String targetPath = path;
                    final String finalPath = originPath;
                    TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // copyFile returning -1 marks failure. The partial target is deleted
                            // so the exists check above does not later treat it as a finished
                            // copy. The toast is posted to the main handler because this runs on a
                            // worker thread.
                            if (FileUtils.copyFile(targetPath, finalPath) == -1) {
                                new File(finalPath).delete();
                                MainHandlerUtils.getMainHandler(AppState.getContext()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(AppState.getContext(), AppState.getContext().getString(R.string.unable_open_this_file));
                                    }
                                });
                                return;
                            }
                            // The application context is used because the caller's context may be
                            // gone when the copy ends; the FLAG_ACTIVITY_NEW_TASK set in
                            // openFileInThirdPartyApp2 lets the start work from a non-activity
                            // context.
                            openFileInThirdPartyApp2(AppState.getContext(), finalPath, ext, name);
                        }
                    });
                } else {
                    openFileInThirdPartyApp2(context, originPath, ext, name);
                }
            }
        } else {
            openFileInThirdPartyApp2(context, path, ext, name);
        }
    }

    /**
     * 使用第三方应用打开文件
     */
    private static void openFileInThirdPartyApp2(Context context,
                                                 String path,
                                                 String ext,
                                                 String name) {
        Logger.log("FileUtil", "openFileInThirdPartyApp() called with: "
                + " path = [" + path + "],"
                + " extension = [" + ext + "],"
                + " showName = [" + name + "]");

        // An unresolvable extension leaves mime empty and goes straight to the failure toast.
        String mime = getMimeTypeForOpen(path, ext, name);
        if (!TextUtils.isEmpty(mime)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI that
            // getFileUri returns from API 24; FLAG_ACTIVITY_NEW_TASK is required when context is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(getFileUri(path), mime);
            // resolveActivity is checked first, so a device with no viewer for the type shows the
            // toast instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        }
        ToastUtils.showToast(context, context.getString(R.string.unable_open_this_file));
    }

    /**
     * The extension is chosen in order: the given ext, then the one in the display name, then the
     * one in the stored file's lowercased name. With ext "" and name "Report.PDF", the lookup uses
     * "pdf" after lowercasing. If all three are empty, "" is looked up and no type is found.
     */
    private static String getMimeTypeForOpen(String path, String ext, String name) {
        if (TextUtils.isEmpty(ext)) {
            ext = getFileExtension(name);
            if (TextUtils.isEmpty(ext)) {
                ext = getFileExtension(new File(path).getName().toLowerCase());
            }
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    /**
     * The attachment is cast to FileAttachment without a check, so only file messages may be
     * passed. Its name and extension shape the save path, while the bytes come from the local path
     * BitmapRotator finds for the message.
     */
    public static void saveFileMessage(IMMessage message, Context context) {
        if (message == null) {
            return;
        }

        String path = BitmapRotator.getMessageFilePath(message);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(context, context.getString(R.string.picture_save_fail));
            return;
        }

        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String name = attachment.getFileName();
        String extension = attachment.getExtension();
        saveImageWithExtension(context, path, name, extension);
    }

    /**
     * Example: "/tmp/a.png" becomes the save directory followed by "a.png"; a file without an
     * extension is saved with ".jpg".
     */
    public static String getSaveFilePath(String path) {
        String extension = getFileExtension(new File(path).getName());
        String fileName = getFileNameWithoutExtension(path);
        return buildImageSavePath(fileName, extension);
    }

    public static String buildImageSavePath(String name, String extension) {
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }

        // Wrapping the name in a File and taking getName keeps only its last segment, so "sub/pic"
        // with "png" yields "pic.png" inside the save directory.
        String fileName = new File(name + "." + extension).getName();
        return StorageManager.getSaveDir() + fileName;
    }

    public static void saveImage(Context context, String path) {
        // The extension is lowercased but the base name keeps its case, so "/d/Cat.PNG" is saved
        // as "Cat.png".
        String name = new File(path).getName();
        String extension = getFileExtension(name.toLowerCase());
        String fileName = getFileNameWithoutExtension(name);
        String savePath = buildImageSavePath(fileName, extension);
        saveImageToGallery(context, path, savePath);
    }

    public static void saveImageWithExtension(Context context, String path, String name, String extension) {
        String savePath = buildImageSavePath(name, extension);
        saveImageToGallery(context, path, savePath);
    }

    public static void saveImageToGallery(Context context, String path, String savePath) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(context, context.getString(R.string.picture_save_fail));
            return;
        }

        // A file already at the target counts as saved: nothing is copied and the saved toast
        // appears, so a different image with the same name is not written.
        if (new File(savePath).exists()) {
            ToastUtils.showToast(context, context.getString(R.string.picture_save_to));
        } else if (FileUtils.copyFile(path, savePath) != -1) {
            try {
                ContentValues values = new ContentValues(2);
                String imageMime = getMimeTypeFromFile(savePath);
                // The MIME column falls back to image/jpeg when the saved name's type is unknown
                // or not an image, so the inserted row always carries an image type.
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, imageMime != null && imageMime.startsWith("image/") ? imageMime : "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.DATA, savePath);
                // Inserting a row whose DATA column points at savePath is what lists the copy in
                // the gallery. An exception here reports failure, but the copied file remains on
                // disk.
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                ToastUtils.showToast(context, context.getString(R.string.picture_save_to));
            } catch (Exception e) {
                ToastUtils.showToast(context, context.getString(R.string.picture_save_fail));
            }
        } else {
            ToastUtils.showToast(context, context.getString(R.string.picture_save_fail));
        }
    }

    /**
     * Same flow as saveImage, except that mp4 is the default extension and the duration is passed
     * on for the media store row.
     */
    public static void saveVideo(Context context, String path, long duration) {
        String name = new File(path).getName();
        String extension = getFileExtension(name.toLowerCase());
        String fileName = getFileNameWithoutExtension(name);
        String savePath = buildVideoSavePath(fileName, extension);
        saveVideoToGallery(context, path, savePath, duration);

    }

    public static String buildVideoSavePath(String name, String extension) {
        if (TextUtils.isEmpty(extension)) {
            extension = "mp4";
        }

        String fileName = new File(name + "." + extension).getName();
        return StorageManager.getSaveDir() + fileName;
    }

    public static void saveVideoToGallery(final Context context, final String path, final String savePath, final long duration) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(context, context.getString(R.string.video_save_fail));
            return;
        }

        try {
            // When the source is at least as large as the free space on external storage, nothing
            // is copied; instead a dialog offers to open settings, and OK does so only if context
            // is an Activity. Any exception while reading the sizes ends the method after printing
            // the stack trace, with no toast.
            long freeSize = Environment.getExternalStorageDirectory().getFreeSpace();
            long totalSize = Environment.getExternalStorageDirectory().getTotalSpace();
            long sourceSize = new File(path).length();
            if (sourceSize >= freeSize) {
                ConfirmDialog.create(context,
                        AppState.getStringRes(R.string.auto_gen_stringid116),
                        AppState.getStringRes(R.string.auto_gen_stringid117),
                        AppState.getStringRes(R.string.settings_title),
                        AppState.getStringRes(R.string.settings_modifypw_actionbtn_ok),
                        true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        if (context instanceof Activity) {
                            VersionUtils.openSettings((Activity) context);
                        }
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // As with images, an existing target counts as saved; the success toast reuses the picture
        // string.
        if (new File(savePath).exists()) {
            ToastUtils.showToast(context, context.getString(R.string.picture_save_to));
        } else if (FileUtils.copyFile(path, savePath) != -1) {
            try {
                ContentValues values = new ContentValues(3);
                // The wildcard MIME type is stored whatever the file's extension.
                values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/*");
                values.put(MediaStore.Video.VideoColumns.DATA, savePath);
                values.put(MediaStore.Video.VideoColumns.DURATION, duration);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // The thumbnail is built on a worker so the main thread does not block on
                // decoding. Its result is discarded, any failure is ignored, and the toast below
                // does not wait for it.
                TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ThumbnailUtils.createVideoThumbnail(savePath, MediaStore.Video.Thumbnails.MINI_KIND);
                        } catch (Exception e) {
                        }
                    }
                });
                ToastUtils.showToast(context, context.getString(R.string.picture_save_to));
            } catch (Exception e) {
                ToastUtils.showToast(context, context.getString(R.string.video_save_fail));
            }
        } else {
            ToastUtils.showToast(context, context.getString(R.string.video_save_fail));
        }
    }

    public static boolean isTiffEmoji(IMMessage message) {
        if (message == null) {
            return false;
        }
        boolean result = false;
        // Only custom messages with an emoji attachment whose info suffix ends in "tiff", in any
        // case, count. A missing info object or suffix gives false.
        if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() instanceof EmojiAttachment) {
            EmojiAttachment attachment = (EmojiAttachment) message.getAttachment();
            if (attachment.getEmojiInfoData() != null) {
                EmojiInfo info = attachment.getEmojiInfoData();
                if (!TextUtils.isEmpty(info.getSuffix())) {
                    result = info.getSuffix().toLowerCase().endsWith("tiff");
                }
            }
        }
        return result;
    }

    /**
     * The extension comes from the display name, lowercased, and the content type is MimeTypeMap's
     * type for it, which may be null. The local path is the file directory plus the hash of the
     * URL, so one URL always maps to one local file. "doc.PDF" gives extension "pdf" and a path
     * ending in the hash plus ".pdf"; a name without an extension gives the bare hash.
     */
    public static EmailAttachment createEmailAttachment(final String url,
                                                        final String displayName,
                                                        long size) {
        EmailAttachment attachment = new EmailAttachment();
        attachment.setUrl(url);
        attachment.setDisplayName(displayName);
        String ext = getFileExtension(displayName).toLowerCase();
        attachment.setExtension(ext);
        attachment.setSize(size);
        attachment.setContentType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        String path = StorageDirs.getFileDir() + "/" + HashUtils.hash(url);
        attachment.setPath(!TextUtils.isEmpty(ext) ? path + "." + ext : path);
        return attachment;
    }

    public static final Uri getFileUri(String path) {
        return getUriFromFile(new File(path));
    }

    /**
     * From API 24 a content URI is built for the authority formed from the package name plus
     * ".fileprovider", since file URIs handed to other apps are rejected from that level. Earlier
     * versions get a plain file URI.
     */
    public static final Uri getUriFromFile(File file) {
        Context context = AppState.getContext();
        return VersionUtils.isSdkAtLeast(24) ?
                GenericFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
    }

    public static boolean isTypedAttachment(IMMessage message) {
        // message must be non-null; only a CloudFileForwardAttachment gives true.
        return (message.getAttachment() instanceof CloudFileForwardAttachment);
    }

    /**
     * Only file attachments qualify. A video whose download has timed out returns true at once;
     * otherwise a "fileDownloadTimeout" key in the local extension returns false. The remote
     * extension must hold both "et" and "ct". An "et" of 0 returns true; otherwise the result is
     * false only when DateUtils.getExpiryState reports 2. Example: a non-video file with et 0 and
     * no local key returns true.
     */
    public static boolean isFileNeedsDownload(IMMessage message) {
        if (message == null) {
            return false;
        }
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return false;
        }
        if (message.getMsgType() == MsgTypeEnum.video) {
            if (isFileDownloadTimeout(message)) {
                return true;
            }
        }
        Map<String, Object> local = message.getLocalExtension();
        if (local != null) {
            if (local.containsKey("fileDownloadTimeout")) {
                return false;
            }
        }
        Map<String, Object> remote = message.getRemoteExtension();
        if (remote == null) {
            return false;
        }

        if (!remote.containsKey("et") ||
                !remote.containsKey("ct")) {
            return false;
        }

        // The cast requires "et" to be stored as an Integer; another boxed type such as Long
        // throws ClassCastException. "ct" may be a Long or any value whose string form parses as a
        // long.
        int expiryDateType = (int) remote.get("et");
        if (expiryDateType == 0) {
            return true;
        }

        if (2 == DateUtils.getExpiryState(remote.get("ct") instanceof Long ? (long) remote.get("ct") :
                        NumberParseUtils.parseLongValue(String.valueOf(remote.get("ct"))),
                expiryDateType)) {
            return false;
        }

        return true;
    }

    /**
     * Runs the same checks as the later part of isFileNeedsDownload with the results reversed. A
     * local "fileDownloadTimeout" key alone gives true, and missing remote keys or an "et" of 0
     * give false. Otherwise the result is whether getExpiryState returns 2.
     */
    public static boolean isFileDownloadTimeout(IMMessage message) {
        if (message == null) {
            return false;
        }
        Map<String, Object> local = message.getLocalExtension();
        if (local != null) {
            if (local.containsKey("fileDownloadTimeout")) {
                return true;
            }
        }
        Map<String, Object> remote = message.getRemoteExtension();
        if (remote == null) {
            return false;
        }
        if (!remote.containsKey("et") ||
                !remote.containsKey("ct")) {
            return false;
        }

        int expiryDateType = (int) remote.get("et");
        if (expiryDateType == 0) {
            return false;
        }

        if (2 == DateUtils.getExpiryState(remote.get("ct") instanceof Long ? (long) remote.get("ct") :
                        NumberParseUtils.parseLongValue(String.valueOf(remote.get("ct"))),
                expiryDateType)) {
            return true;
        }

        return false;
}

    /**
     * An et of 0 or -1 never counts as expired; -1 is also the default containsExpiredMsg uses
     * when a record lacks "et". Any other et is expired exactly when getExpiryState returns 2 for
     * ct and et.
     */
    public static boolean isExpiredEt(long ct, int et) {
        if (et == 0 || -1 == et) {
            return false;
        }

        if (2 == DateUtils.getExpiryState(ct, et)) {
            return true;
        }
        return false;
    }

    public static boolean isMergeMessageExpired(IMMessage message) {
        // message must be non-null. Other message types, or an attachment without merged data,
        // give false.
        if (MsgTypeEnum.custom == message.getMsgType()
                && message.getAttachment() instanceof MergeMsgsAttachment) {
            MergeMsgsAttachment attachmen = (MergeMsgsAttachment) message.getAttachment();
            if (attachmen != null && attachmen.getMergeMsgsData() != null) {
                return containsExpiredMsg(attachmen.getMergeMsgsData().getData());
            }
        }
        return false;
    }

    /**
     * msgs must be non-null. Each record's getC() value is turned into a string and parsed as
     * JSON, with "ct" defaulting to 0 and "et" to -1. Records with no value are skipped, and the
     * first record isExpiredEt judges expired ends the scan with true.
     */
    public static boolean containsExpiredMsg(List<MergeMsg> msgs) {
        long ct = 0;
        int et = -1;
        for (MergeMsg msg : msgs) {
            if (msg.getC() == null) {
                continue;
            }
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(msg.getC()));
                ct = jsonObject.optLong("ct", 0);
                et = jsonObject.optInt("et", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isExpiredEt(ct, et)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null message gives null. A message without a remote extension gets a new map that is not
     * attached to it, so the entries reach the message only if the caller stores the map.
     */
    public static Map<String, Object> getRemoteExtensionWithTime(IMMessage message) {
        if (message == null) {
            return null;
        }
        Map<String, Object> remote = message.getRemoteExtension();
        if (remote == null) {
            remote = new HashMap<>();
        }
        // The current time in milliseconds and LimitConfig.secondaryCode are added only together.
        // A present "ct" leaves both keys untouched, even when "et" is missing.
        if (!remote.containsKey("ct")) {
            remote.put("ct", System.currentTimeMillis());
            remote.put("et", LimitConfig.secondaryCode);
        }
        return remote;
    }
}
