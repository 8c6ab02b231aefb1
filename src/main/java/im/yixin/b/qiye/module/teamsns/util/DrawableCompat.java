package im.yixin.b.qiye.module.teamsns.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import im.yixin.app.qiye.model.state.AppState;

/**
 * 位图转 Drawable
 */
public class DrawableCompat {

    /**
     * @return a drawable of the bitmap at the screen density, or null for no bitmap
     */
    public static Drawable createBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(AppState.getContext().getResources(), bitmap);
    }
}
