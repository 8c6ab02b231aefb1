package im.yixin.app.qiye.common.media.picker.cache;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns a bitmap into PNG bytes (e.g. a link's icon kept with the link).
 */
public class BitmapTransform {

    /** The bitmap as PNG bytes (null for no bitmap); recycle frees it afterwards. */
    public static byte[] toByteArray(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
