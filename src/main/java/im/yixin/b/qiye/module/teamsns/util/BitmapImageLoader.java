/*
 * Loads an image from a Uri as a bitmap reduced to about screen size and turned upright.
 * loadBitmap(uri) takes the shorter screen edge, at least 720 pixels, as the target edge; the
 * synchronized overload keeps the uri, its orientation and the result in instance fields.
 * loadScaledBitmap reads the image bounds and gives very long images 1280 instead; scaleImage
 * decodes with a sample size, then scales down with a matrix, trying at most twice. updateBitmaps
 * applies rotateToPortrait and posts mWarnListenersRunnable to the activity's UI thread, so an
 * Activity is required.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.qiye.common.bitmap.BitmapUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class BitmapImageLoader {
    private static final String TAG = "BYXImageLoader";

    /**
     * EXIF orientation tag values; getOrientation returns the same codes, mapping MediaStore
     * degrees onto them.
     */
    public static final int ORI_FLIP_HOR = 2;
    public static final int ORI_FLIP_VERT = 4;
    public static final int ORI_NORMAL = 1;
    public static final int ORI_ROTATE_180 = 3;
    public static final int ORI_ROTATE_270 = 8;
    public static final int ORI_ROTATE_90 = 6;
    public static final int ORI_TRANSPOSE = 5;
    public static final int ORI_TRANSVERSE = 7;
    /**
     * Target edge for images whose aspect ratio exceeds 5, used in place of the screen-based size.
     */
    static final int MAX_BITMAP_DIM = 1280;


    private Context mContext = null;
    private Activity mActivity = null;
    private Uri mUri = null;
    private int mOrientation = 0;

    private Bitmap mOriginalBitmap = null;

    /**
     * Posted to the activity's UI thread by warnListeners after each load that produced a bitmap.
     */
    private Runnable mWarnListenersRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    public BitmapImageLoader(Activity activity, Context context) {
        mContext = context;
        mActivity = activity;
    }

    public Bitmap loadBitmap(Uri uri) {

        // For a 1080 by 1920 screen the target edge is 1080; a 480 by 800 screen gives 480, which
        // is raised to 720.
        int sWidthPixels = getScreenImageSize();
        if (sWidthPixels < 720) {
            sWidthPixels = 720;
        }

        return loadBitmap(uri, sWidthPixels);
    }

    /**
     * Synchronized because the uri, orientation and bitmap live in fields shared by the steps
     * below; returns null when decoding fails.
     */
    private synchronized Bitmap loadBitmap(Uri uri, int size) {
        mUri = uri;

        mOrientation = getOrientation(mContext, mUri);
        mOriginalBitmap = loadScaledBitmap(mUri, size);

        if (mOriginalBitmap != null) {
            updateBitmaps();
        }
        return mOriginalBitmap;
    }

    /**
     * Only orientation values above 1 need a transform: 1 is upright, and 0 or -1 come from failed
     * orientation lookups.
     */
    private void updateBitmaps() {
        // Rotate bitmaps to the correct orientation.
        if (mOrientation > 1) {
            mOriginalBitmap = rotateToPortrait(mOriginalBitmap, mOrientation);
        }
        warnListeners();
    }

    private void warnListeners() {
        mActivity.runOnUiThread(mWarnListenersRunnable);
    }

    /**
     * Builds a matrix for the EXIF value and lets createBitmap apply it; createBitmap sizes the
     * result to the transformed bounds, so a 400 by 300 bitmap with ORI_ROTATE_90 comes back 300
     * by 400. A value with no case, such as 0, 1 or -1, returns the same bitmap unchanged.
     */
    public static Bitmap rotateToPortrait(Bitmap b, int orientation) {

        Matrix mtx = new Matrix();

        int w = b.getWidth();
        int h = b.getHeight();
        // The swapped sizes only set the rotation pivot; the output size comes from createBitmap.
        if (orientation == ORI_ROTATE_90 || orientation == ORI_ROTATE_270
                || orientation == ORI_TRANSPOSE || orientation == ORI_TRANSVERSE) {
            // Swap width and height
            int t = w;
            w = h;
            h = t;
        }
        switch (orientation) {
            case ORI_FLIP_HOR:
                mtx.preScale(-1, 1);
                break;
            case ORI_ROTATE_180:
                mtx.setRotate(180, w / 2f, h / 2f);
                break;
            case ORI_FLIP_VERT:
                mtx.preScale(1, -1);
                break;
            // Transpose is a 90 degree turn combined with a vertical flip; transverse below pairs
            // the same flip with 270 degrees.
            case ORI_TRANSPOSE:
                mtx.setRotate(90, w / 2f, h / 2f);
                mtx.preScale(1, -1);
                break;
            case ORI_ROTATE_90:
                mtx.setRotate(90, w / 2f, h / 2f);
                break;
            case ORI_TRANSVERSE:
                mtx.setRotate(270, w / 2f, h / 2f);
                mtx.preScale(1, -1);
                break;
            case ORI_ROTATE_270:
                mtx.setRotate(270, w / 2f, h / 2f);
                break;
            default:
                return b;
        }
        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mtx,
                true);
        return b;
    }

    /**
     * The first pass decodes bounds only, so no pixels are allocated; if opening or decoding fails
     * both sizes stay 0.
     */
    private Bitmap loadScaledBitmap(Uri uri, int maxDim) {
        InputStream inputStream = null;
        int sourceWidth = 0;
        int sourceHeight = 0;
        try {
            inputStream = AppState.getContext().getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            sourceWidth = options.outWidth;
            sourceHeight = options.outHeight;
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            closeStream(inputStream);
            inputStream = null;
        }

        // 宽高比超过5的大长图使用更大的边长
        if (sourceWidth * sourceHeight > 720 * 720
                && (sourceWidth / sourceHeight > 5 || sourceHeight / sourceWidth > 5)) {
            // Reached, for example, by 1000 by 8000: the area 8,000,000 is above 518,400 and 8000
            // / 1000 = 8 is above 5. The area test runs first, so the divisions never see a zero
            // side. The divisions are integer, so 600 by 3500 gives 5, which is not above 5.
            return scaleImage(mUri, MAX_BITMAP_DIM);
        }
        return scaleImage(mUri, maxDim);
    }

    /**
     * The target area is maxDim squared; scale is the whole part of the square root of the ratio
     * between the image area and that target.
     */
    private static Bitmap scaleImage(Uri uri, int maxDim) {
        Bitmap bitmap = null;
        int times = 0;

        while (bitmap == null && times < 2) {
            times++;
            InputStream inputStream = null;
            try {
                inputStream = AppState.getContext().getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    int width;
                    int height;
                    int[] size = BitmapBounds.decodeBounds(inputStream);
                    width = size[0];
                    height = size[1];

                    int zoomX = width;
                    int zoomY = height;

                    int scale = 1;
                    if (width > 0 && height > 0) {
                        // Example: 4000 by 3000 with maxDim 1080 gives s of about 10.29 and scale
                        // 3, so the wanted size is 1333 by 1000. Images at or below the target
                        // area keep scale 1 and their own size as the wanted size.
                        float s = (float) (width * height) / (maxDim * maxDim);
                        scale = (int) Math.sqrt(s);
                        if (scale > 1.0F) {
                            zoomX = width / scale;
                            zoomY = height / scale;
                        } else {
                            scale = 1;
                        }
                    } else {
                        // When the bounds cannot be read, the wanted size falls back to maxDim by
                        // maxDim.
                        zoomX = maxDim;
                        zoomY = maxDim;
                    }
                    inputStream.close();

                    // Reading the bounds consumed the stream, so it is opened again for the real
                    // decode.
                    inputStream = AppState.getContext().getContentResolver().openInputStream(uri);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first try uses BitmapUtils.floorPowerOfTwo(scale) as the sample size;
                    // the second doubles it, since (times - 1) * 2 is 2 when times is 2.
                    if (times <= 1) {
                        options.inSampleSize = BitmapUtils.floorPowerOfTwo(scale);
                    } else {
                        options.inSampleSize = BitmapUtils.floorPowerOfTwo(scale) * ((times - 1) * 2);
                    }

                    Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            inputStream = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (decoded == null) {
                        // A null decode is raised as OutOfMemoryError so it takes the same retry
                        // path as a real out-of-memory failure, which requests garbage collection
                        // before the second try; any other Exception also leads to a retry.
                        throw new OutOfMemoryError();
                    }

                    int decodeBitmapSize = decoded.getWidth() * decoded.getHeight();
                    int wantedBitmapSize = zoomX * zoomY;
                    // A sample size only reduces by whole factors, so the decode may still exceed
                    // the wanted area; if it does not, it is used as is and the loop ends because
                    // bitmap is now set.
                    if (decodeBitmapSize <= wantedBitmapSize) {
                        bitmap = decoded;
                        continue;
                    }

                    Matrix matrix = new Matrix();
                    // Separate x and y factors map the decode exactly onto zoomX by zoomY, and the
                    // larger decode is then recycled; a 2000 by 1500 decode with a wanted size of
                    // 1333 by 1000 gets factors of about 0.67 on both axes.
                    matrix.postScale((float)zoomX / (float)decoded.getWidth(), (float)zoomY / (float)decoded.getHeight());
                    Bitmap retbit = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                    if (decoded != null) {
                        decoded.recycle();
                    }

                    bitmap = retbit;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                if (bitmap == null) {
                    System.gc();
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Closes the stream if present and only prints an IOException from close, so callers in
     * finally blocks are not interrupted.
     */
    private void closeStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * File Uris are read through EXIF from their path; other Uris query the MediaStore orientation
     * column, which holds degrees, and map 0, 90, 180 and 270 to 1, 6, 3 and 8. A missing row or
     * another angle gives -1, and any exception gives 0.
     */
    public static int getOrientation(Context context, Uri mUri) {
        String mCurrentPhotoFile = mUri.getPath();
        if ("file".equals(mUri.getScheme())) {
            return getOrientationFromPath(mCurrentPhotoFile);
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mUri, new String[]{
                    MediaStore.Images.ImageColumns.ORIENTATION
            }, null, null, null);
            if (cursor == null || !cursor.moveToNext()) {
                return -1;
            }
            int ori = cursor.getInt(0);
            switch (ori) {
                case 0:
                    return 1;
                case 90:
                    return 6;
                case 180:
                    return 3;
                case 270:
                    return 8;
                default:
                    return -1;
            }
        } catch (SQLiteException e) {
            return 0;
        } catch (IllegalArgumentException e) {
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            closeSilently(cursor);
        }
    }

    /**
     * Ignores a null cursor and logs, instead of propagating, any Throwable thrown by close.
     */
    static void closeSilently(Cursor c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            Logger.logThrowable(TAG, "fail to close", t);
        }
    }

    /**
     * A file without the orientation tag reads as ORIENTATION_NORMAL, which is 1; an unreadable
     * file gives -1, which callers leave unrotated.
     */
    static int getOrientationFromPath(String path) {
        int rotation = -1;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    private int getScreenImageSize() {
        return getScreenImageSizeAfterHoneyCombMr2();
    }

    /**
     * Returns the shorter side of the default display in pixels, taken from Display.getSize.
     */
    private int getScreenImageSizeAfterHoneyCombMr2() {
        DisplayMetrics dm;
        Display disp;
        Point point = new Point();

        dm = new DisplayMetrics();
        disp = mActivity.getWindowManager().getDefaultDisplay();
        disp.getSize(point);
        disp.getMetrics(dm);

        return Math.min(point.x,  point.y);
    }

    /**
     * Gives the same shorter-side result from the display obtained through the window service.
     */
    private int getScreenImageSizeDefault() {
        DisplayMetrics dm;
        Display disp;
        dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        disp = wm.getDefaultDisplay();
        disp.getMetrics(dm);
        return Math.min(disp.getWidth(), disp.getHeight());
    }

    /**
     * Reads GL_MAX_TEXTURE_SIZE, the largest texture edge the GPU accepts; the query needs a
     * current OpenGL ES context on the calling thread.
     */
    private static final int getTextureSize(){
        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);  //检测最大的纹理尺寸
        return maxSize[0];
    }
}
