/*
 * Shows a message's picture cut to the shape of a mask drawable, with a stateful selector drawn on
 * top for the pressed look. Each load method sets the mask first and then the picture, which comes
 * from a file decoded near the given size, from a resource, or from an address through the image
 * loader. onDraw draws the picture into an offscreen layer and then draws the mask through a
 * DST_IN paint, so only the picture's pixels under the mask's opaque parts are kept. The selector
 * gets its state from drawableStateChanged, and it can redraw because verifyDrawable accepts it.
 */
package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.qiye.common.bitmap.BitmapBounds;

/**
 * The picture of a message in its bubble: the picture is cut to the mask's shape (the bubble),
 * and a selector drawn over it shows the pressed state.
 */
public class MsgThumbImageView extends AppCompatImageView {
    private Drawable mask;
    private Drawable selector;
    private final Paint maskPaint = new Paint();

    public MsgThumbImageView(Context context) {
        super(context);
        init();
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With DST_IN, the picture is kept only where the mask drawn with this paint has alpha, so
        // the mask's transparent parts erase the picture.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The shape the picture is cut to (0: none). */
    public void setMask(int resId) {
        mask = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** Drawn over the picture for the pressed state (0: none). */
    public void setSelector(int resId) {
        selector = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        if (selector != null) {
            // The callback lets the selector ask this view to redraw. This works only because
            // verifyDrawable accepts the selector.
            selector.setCallback(this);
        }
        // This makes drawableStateChanged run, which gives the new selector the view's current
        // pressed state.
        refreshDrawableState();
        invalidate();
    }

    /** Shows the picture file decoded at about width x height, cut to the mask. */
    public void loadFromPath(String path, int width, int height, int maskRes, Runnable onLoaded) {
        setMask(maskRes);
        Bitmap bitmap = BitmapBounds.decodeSampled(path, width, height);
        // On a null decode the earlier picture stays shown, and onLoaded still runs.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    public void loadFromResource(int resId, int width, int height, int maskRes) {
        setMask(maskRes);
        setImageResource(resId);
    }

    /** Shows the picture at the address, cut to the mask. */
    public void loadUrl(String url, int maskRes) {
        setMask(maskRes);
        // If the loader is not initialized, nothing loads and the current picture stays.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, this);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (selector != null && selector.isStateful()) {
            selector.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == selector || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
        } else {
            // This layer holds the picture alone, so the mask cuts only the picture and not what
            // lies on the canvas beneath the view.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            super.onDraw(canvas);
            int maskLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
            mask.setBounds(0, 0, getWidth(), getHeight());
            mask.draw(canvas);
            // Restoring the mask layer first blends the mask into the picture layer. Restoring the
            // outer layer then puts the cut picture on the canvas.
            canvas.restoreToCount(maskLayer);
            canvas.restoreToCount(layer);
        }
        // The selector is drawn after the layers are restored, so the mask does not cut it.
        if (selector != null) {
            selector.setBounds(0, 0, getWidth(), getHeight());
            selector.draw(canvas);
        }
    }
}
