/*
 * Image view that runs an Animatable drawable, such as a gif, only while it is attached to a
 * window. Setting a drawable or attaching the view starts the animation, and replacing the
 * drawable or detaching the view stops it.
 */
package im.yixin.b.qiye.module.sticker.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view stickers are shown in; an animated sticker (gif) runs while the view is on
 * screen and stops when it leaves.
 */
public class StickerImageView extends AppCompatImageView {

    public StickerImageView(Context context) {
        super(context);
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        // The old drawable is left running when the same drawable is set again, because it is
        // restarted just below anyway.
        if (old instanceof Animatable && old != drawable) {
            ((Animatable) old).stop();
        }
        super.setImageDrawable(drawable);
        // A drawable set while the view is detached is not started here; onAttachedToWindow starts
        // it later.
        if (drawable instanceof Animatable && isAttachedToWindow()) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before the superclass detaches the view, so the animation does not keep running
        // off screen.
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
        super.onDetachedFromWindow();
    }
}
