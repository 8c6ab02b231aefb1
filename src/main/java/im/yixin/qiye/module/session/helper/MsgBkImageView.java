/*
 * Shows a background image scaled to cover the view while keeping its aspect ratio, pinned to the
 * top when the image is relatively taller than the view. The constructors fix scaling to
 * CENTER_CROP, setScaleType is overridden to ignore callers, and onDraw shifts the canvas to undo
 * the vertical centering.
 */
package im.yixin.qiye.module.session.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 背景ImageView
 * 图片等比例填满尺寸，宽度撑满时顶部对齐，底部裁剪
 */

public class MsgBkImageView extends ImageView {
    public MsgBkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public MsgBkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    /**
     * Calls super.setScaleType directly because this class's own override ignores every call.
     */
    private final void initScaleType() {
        // 固定使用CENTER_CROP
        super.setScaleType(ScaleType.CENTER_CROP);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }

        // 获取图片初始尺寸
        int dwidth = drawable.getBounds().width();
        int dheight = drawable.getBounds().height();

        // 获取ImageView的尺寸
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        float dy = 0;

        // Cross-multiplies to compare aspect ratios without division: a 200x100 image in a 100x100
        // view gives 20000 > 10000, so the image is relatively wider, fills the height, and dy
        // stays 0.
        if (dwidth * height > width * dheight) {
            // 图片宽高比大于背景宽高比

        } else {
            // 图片宽高比小于背景宽高比
            float scale = (float) width / (float) dwidth;
            // 缩放后图片的高
            float scaleHeight = dheight * scale;
            // CENTER_CROP垂直居中时的偏移
            dy = (height - scaleHeight) * 0.5f;
        }

        canvas.save();
        // Undoes the vertical centering so the top aligns. Example: a 100x100 view and a 100x200
        // image give dy=-50, and the canvas shifts down by -Math.round(-50f)=50px.
        canvas.translate(0, -Math.round(dy));
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public final void setScaleType(ScaleType scaleType) {
        // disable it
    }
}
