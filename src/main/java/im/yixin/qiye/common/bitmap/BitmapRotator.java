package im.yixin.qiye.common.bitmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;

/**
 * Picture files: turning them upright by their EXIF orientation, shrinking them for sending,
 * thumbnails, display sizes, and where a message's picture is kept on the device.
 */
public class BitmapRotator {
    private static final int SEND_EDGE = 1280;
    private static final int THUMB_EDGE = 320;

    public static class ImageSizeCalculator {
        public int width;
        public int height;

        public ImageSizeCalculator(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    // ---- orientation

    /** Degrees the picture file must be turned to stand upright. */
    public static int getRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The bitmap decoded from path, turned upright by the file's EXIF orientation. */
    public static Bitmap rotate(String path, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return bitmap;
        }
        int degrees = getRotation(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The picture file turned upright, always as a new file of the given MIME type beside the
     * temp files (a copy when it already stands upright), so the caller may delete the original;
     * null when it can't be read.
     */
    public static File rotate(File file, String mimeType) {
        if (file == null || !file.exists()) {
            return null;
        }
        boolean png = "image/png".equals(mimeType);
        String path = StorageManager.getFilePath(HashUtils.hash(file.getPath()) + (png ? ".png" : ".jpg"),
                FileType.TYPE_TEMP);
        if (getRotation(file.getPath()) == 0) {
            return FileUtils.copyFile(file.getPath(), path) > 0 ? new File(path) : null;
        }
        Bitmap bitmap = rotate(file.getPath(), BitmapFactory.decodeFile(file.getPath()));
        if (bitmap == null) {
            return null;
        }
        File out = save(bitmap, path, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90);
        bitmap.recycle();
        return out;
    }

    public static File rotateImage(File file, String mimeType) {
        return rotate(file, mimeType);
    }

    private static File save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out) ? file : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
    }

    // ---- shrinking

    /**
     * The picture at path no larger than maxEdge on its long side, saved as JPEG of the given
     * quality among the temp files; the path itself when it is small enough or can't be read.
     */
    public static String compress(String path, int maxEdge, int quality) {
        int[] bounds = BitmapBounds.decodeBounds(path);
        if (bounds[0] == 0 || Math.max(bounds[0], bounds[1]) <= maxEdge) {
            return path;
        }
        Bitmap bitmap = rotate(path, BitmapBounds.decodeSampled(path, maxEdge, maxEdge));
        if (bitmap == null) {
            return path;
        }
        float scale = (float) maxEdge / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        File out = save(bitmap, StorageManager.getFilePath(HashUtils.hash(path + maxEdge) + ".jpg", FileType.TYPE_TEMP),
                Bitmap.CompressFormat.JPEG, quality);
        bitmap.recycle();
        return out == null ? path : out.getPath();
    }

    /** The picture shrunk for sending, upright, in the image folder; null when it can't be made. */
    public static File compressImage(File file, String extension) {
        if (file == null) {
            return null;
        }
        Bitmap bitmap = rotate(file.getPath(), BitmapBounds.decodeSampled(file.getPath(), SEND_EDGE, SEND_EDGE));
        if (bitmap == null) {
            return null;
        }
        boolean png = "png".equalsIgnoreCase(extension);
        String name = HashUtils.getFileMd5(file.getPath()) + (png ? ".png" : ".jpg");
        File out = save(bitmap, StorageManager.getFilePath(name, FileType.TYPE_IMAGE),
                png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80);
        bitmap.recycle();
        return out;
    }

    /** Saves a thumbnail of the picture in the thumbnail folder under the same name. */
    public static File createThumbnail(Context context, File file) {
        if (file == null) {
            return null;
        }
        String path = StorageManager.getFilePath(file.getName(), FileType.TYPE_THUMB_IMAGE);
        return BitmapBounds.saveThumbnail(file.getPath(), path) ? new File(path) : null;
    }

    // ---- display sizes

    /** width x height scaled down to fit maxWidth x maxHeight, shape kept. */
    public static ImageSizeCalculator calculateImageSize(float width, float height, int maxWidth, int maxHeight) {
        int[] size = calculateSize(width, height, maxWidth, maxHeight);
        return new ImageSizeCalculator(size[0], size[1]);
    }

    public static int[] calculateSize(float width, float height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }

    // ---- the media library

    public static void scanFile(Context context, File file) {
        if (context != null && file != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    public static void updateMediaStore(Activity activity, File file) {
        scanFile(activity, file);
    }

    /**
     * The newest photo in the library if it was taken in the last maxAge ms: an Intent holding
     * "file_path" and "photo_id"; null otherwise.
     */
    public static Intent getLatestPhoto(Context context, long maxAge) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long added = cursor.getLong(2) * 1000L;
            if (System.currentTimeMillis() - added > maxAge) {
                return null;
            }
            Intent intent = new Intent();
            intent.putExtra("photo_id", String.valueOf(cursor.getLong(0)));
            intent.putExtra("file_path", cursor.getString(1));
            return intent;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---- a message's picture

    private static FileAttachment attachment(IMMessage message) {
        if (message != null && message.getAttachment() instanceof FileAttachment) {
            return (FileAttachment) message.getAttachment();
        }
        return null;
    }

    private static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The original's file on the device, or its thumbnail's; null when neither is there. */
    public static String getImagePath(IMMessage message) {
        FileAttachment a = attachment(message);
        if (a == null) {
            return null;
        }
        if (exists(a.getPath())) {
            return a.getPath();
        }
        return exists(a.getThumbPath()) ? a.getThumbPath() : null;
    }

    /** The original's file on the device; null when it has not been downloaded. */
    public static String getMessageFilePath(IMMessage message) {
        FileAttachment a = attachment(message);
        return a != null && exists(a.getPath()) ? a.getPath() : null;
    }

    public static boolean isOriginDownloaded(IMMessage message) {
        return getMessageFilePath(message) != null;
    }

    public static String getOriginUrl(IMMessage message) {
        FileAttachment a = attachment(message);
        return a == null ? null : a.getUrl();
    }

    public static String getDownloadUrl(IMMessage message) {
        return getOriginUrl(message);
    }

    public static long getOriginSize(IMMessage message) {
        FileAttachment a = attachment(message);
        return a == null ? 0 : a.getSize();
    }

    /** Makes the folder the original will be downloaded to. */
    public static void prepareLocalPath(IMMessage message) {
        FileAttachment a = attachment(message);
        if (a == null || TextUtils.isEmpty(a.getPathForSave())) {
            return;
        }
        File parent = new File(a.getPathForSave()).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** A downloaded picture also gets its thumbnail if it has none yet. */
    public static void onFileDownloaded(IMMessage message) {
        FileAttachment a = attachment(message);
        if (a == null || !exists(a.getPath()) || exists(a.getThumbPath())) {
            return;
        }
        if (BitmapBounds.decodeBounds(a.getPath())[0] > 0 && !TextUtils.isEmpty(a.getThumbPath())) {
            BitmapBounds.saveThumbnail(a.getPath(), a.getThumbPath());
        }
    }
}
