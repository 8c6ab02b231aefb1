/*
 * A Drawable that fills its bounds with a bitmap repeated in both directions through a
 * BitmapShader. If the bitmap is null, no shader is set and the rectangle is drawn with the
 * paint's plain color.
 */
package im.yixin.b.qiye.common.ui.views.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

class TiledDrawable extends Drawable {
    private Paint paint = new Paint();
    /**
     * Set only in setBounds; draw uses it, so bounds must be set before the first draw.
     */
    private RectF bounds;

    public TiledDrawable(Bitmap map) {
        paint.setAntiAlias(true);
        if (map != null) {
            paint.setShader(new BitmapShader(map, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Keeps a float copy of the new bounds for canvas.drawRect.
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the tiled bitmap may contain transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
