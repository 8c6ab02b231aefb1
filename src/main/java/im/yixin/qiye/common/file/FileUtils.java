package im.yixin.qiye.common.file;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on paths.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /** An existing regular file (not a directory). */
    public static boolean isExistingFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** The file at path, made with its folders so it can be written; null for an empty path or when that fails. */
    public static File getFile(String path) {
        return createFile(path);
    }

    /** Creates the file (and its directories) if missing; null when that fails. */
    public static File createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** Copies the file; the number of bytes copied, or -1 on failure. */
    public static long copyFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return -1;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            return writeStream(in, to);
        } catch (IOException e) {
            return -1;
        } finally {
            close(in);
        }
    }

    /** Moves the file (renames it, or copies and deletes it). */
    public static boolean moveFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        File dst = new File(to);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        if (copyFile(from, to) == -1) {
            return false;
        }
        src.delete();
        return true;
    }

    /** Writes the stream to the file; the number of bytes written, or -1 on failure. */
    public static long writeStream(InputStream in, String path) {
        if (in == null || createFile(path) == null) {
            return -1;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            out.flush();
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            close(out);
        }
    }

    /** Saves the bitmap in the given format; recycle frees it afterwards. */
    public static boolean compressAndSave(Bitmap bitmap, String path, boolean recycle, Bitmap.CompressFormat format) {
        if (bitmap == null || createFile(path) == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
