package im.yixin.b.qiye.module.sticker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * The emoji of the emoji panel: the Unicode "Emoticons" block (U+1F600 to U+1F64F), in code point
 * order. An emoji is written into text as its own characters; its picture is the character drawn
 * by the system font.
 */
public class EmojiManager {

    private static final int FIRST = 0x1F600;
    private static final int LAST = 0x1F64F;
    private static final int DRAWABLE_SIZE = 64;

    private static final LruCache<Integer, Bitmap> sBitmaps = new LruCache<>(LAST - FIRST + 1);

    public static int getDisplayCount() {
        return LAST - FIRST + 1;
    }

    /** The text of the index-th emoji; null outside the panel's range. */
    public static String getDisplayText(int index) {
        if (index < 0 || index >= getDisplayCount()) {
            return null;
        }
        return new String(Character.toChars(FIRST + index));
    }

    /** The panel index of an emoji code point, or -1 when it is none of the panel's. */
    public static int indexOf(int codePoint) {
        return codePoint >= FIRST && codePoint <= LAST ? codePoint - FIRST : -1;
    }

    public static Drawable getDisplayDrawable(Context context, int index) {
        String text = getDisplayText(index);
        if (text == null) {
            return null;
        }
        Bitmap bitmap = sBitmaps.get(index);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(DRAWABLE_SIZE, DRAWABLE_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(DRAWABLE_SIZE * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            canvas.drawText(text, DRAWABLE_SIZE / 2f, DRAWABLE_SIZE / 2f - bounds.exactCenterY(), paint);
            sBitmaps.put(index, bitmap);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, DRAWABLE_SIZE, DRAWABLE_SIZE);
        return drawable;
    }
}
