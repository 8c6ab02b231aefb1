package im.yixin.qiye.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture's size without decoding it, and decodes pictures at a reduced size.
 */
public class BitmapBounds {
    private static final int THUMB_EDGE = 320;

    /** {width, height} of the picture file; {0, 0} when it can't be read. */
    public static int[] decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.decodeFile(path, options);
        }
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    public static int[] decodeBounds(File file) {
        return decodeBounds(file == null ? null : file.getPath());
    }

    /** {width, height} of the picture in the stream (the stream is read). */
    public static int[] decodeBounds(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (in != null) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    public static int[] getBounds(String path) {
        return decodeBounds(path);
    }

    /** The power of two to divide the picture by so it fits maxWidth x maxHeight. */
    public static int calculateSampleSize(String path, int maxWidth, int maxHeight) {
        int[] bounds = decodeBounds(path);
        return sampleSize(bounds[0], bounds[1], maxWidth, maxHeight);
    }

    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth || height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        while (width / sample > maxWidth * 2 || height / sample > maxHeight * 2) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeFile(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    /** The picture decoded at about width x height. */
    public static Bitmap decodeSampled(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize(path, width, height);
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture in the stream decoded at about width x height (the stream must support mark). */
    public static Bitmap decodeSampled(InputStream in, int width, int height) {
        if (in == null) {
            return null;
        }
        try {
            if (in.markSupported()) {
                in.mark(Integer.MAX_VALUE);
                int[] bounds = decodeBounds(in);
                in.reset();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize(bounds[0], bounds[1], width, height);
                return BitmapFactory.decodeStream(in, null, options);
            }
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes a small JPEG of the picture at src to dst; false when it can't be made. */
    public static boolean saveThumbnail(String src, String dst) {
        Bitmap bitmap = decodeSampled(src, THUMB_EDGE, THUMB_EDGE);
        if (bitmap == null || TextUtils.isEmpty(dst)) {
            return false;
        }
        File file = new File(dst);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
    }
}
