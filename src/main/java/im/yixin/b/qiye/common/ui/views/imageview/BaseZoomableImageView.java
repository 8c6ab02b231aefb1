/*
 * Draws the bitmap through two matrices: baseMatrix fits and centres it in the view, and
 * suppMatrix adds the user's zoom and pan on top. Their product is rebuilt for each draw. Touches
 * go to a GestureDetector whose callbacks either change suppMatrix and call keepInside to pull the
 * picture back over the view, or notify the two listeners. A scale above 1.01 counts as zoomed; it
 * decides whether scrolls pan and whether the enclosing pager may take the gesture. setBitmap and
 * size changes refit the base.
 */
package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows a picture fitted to the view, which the user can zoom (double tap) and move while zoomed.
 * A tap, a long press and a fling up or down while not zoomed are reported to the listeners;
 * inside a ViewPager the pager keeps the swipes while the picture is not zoomed.
 */
public class BaseZoomableImageView extends View {
    protected static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    /**
     * Vertical fling speed, in pixels per second, above which an unzoomed fling counts as a swipe
     * to close.
     */
    private static final float EXIT_FLING_VELOCITY = 2500f;

    protected Bitmap bitmap;
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;
    /** The farthest the picture can be zoomed in. */
    protected float maxScale = MAX_SCALE;
    protected ViewPager viewPager;
    private boolean doubleTapZoomEnabled = true;
    protected ZoomGestureListener gestureListener;
    protected ImageViewListener imageViewListener;

    public BaseZoomableImageView(Context context) {
        this(context, null);
    }

    public BaseZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes onTouchEvent claim the gesture, so the later
                // scroll, fling and tap callbacks can fire.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onSingleTap();
                }
                if (imageViewListener != null) {
                    imageViewListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapZoomEnabled) {
                    return false;
                }
                // Works as a toggle: any zoom above 1.01 snaps back to the fit; otherwise it zooms
                // to 2.5 around the tapped point.
                if (getScale() > 1.01f) {
                    resetZoom();
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onLongPress();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= 1.01f) {
                    return false;
                }
                // The scroll distances are previous minus current position, so they are negated to
                // move the picture with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                keepInside();
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Counts as a close only when not zoomed, faster than 2500 px/s vertically, and
                // more than twice as vertical as horizontal. With vy 3000, vx 1000 qualifies; vx
                // 1600 does not.
                if (getScale() <= 1.01f && Math.abs(vy) > EXIT_FLING_VELOCITY && Math.abs(vy) > Math.abs(vx) * 2) {
                    if (gestureListener != null) {
                        gestureListener.onSwipeExit();
                    }
                    if (imageViewListener != null) {
                        // Positive vy means the finger moved down, which is reported as a drag
                        // close; an upward fling is a plain close.
                        if (vy > 0) {
                            imageViewListener.onDragClose();
                        } else {
                            imageViewListener.onClose();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before layout the view has no size, so fitBase leaves the base as identity;
        // onSizeChanged refits it later.
        fitBase();
        suppMatrix.reset();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setDoubleTapZoomEnabled(boolean enabled) {
        this.doubleTapZoomEnabled = enabled;
    }

    public void setGestureListener(ZoomGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setImageViewListener(ImageViewListener listener) {
        this.imageViewListener = listener;
    }

    /** Back to the whole picture fitted in the view. */
    public void resetZoom() {
        suppMatrix.reset();
        invalidate();
    }

    /** The zoom over the fitted picture (1: not zoomed). */
    public float getScale() {
        // Reads only the x scale, which holds because zoomTo scales both axes by the same factor.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void zoomTo(float scale, float focusX, float focusY) {
        // The request is clamped to 1..maxScale and applied as a ratio of the current scale. From
        // 1.0, a target of 2.5 posts factor 2.5; a request of 5 with max 4 targets 4.
        float target = Math.max(1f, Math.min(maxScale, scale));
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        keepInside();
        invalidate();
    }

    /** Keeps the zoomed picture covering the view (or centred where it is smaller). */
    protected void keepInside() {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        displayMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // On each axis, a picture smaller than the view is centred; a larger one is shifted to
        // close any gap at an edge. For a 1080-wide view and a picture mapped to left 100, right
        // 2800, dx is -100.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void fitBase() {
        baseMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits by the smaller ratio and centres the rest: a 2000x1000 bitmap in a 1000x1000 view
        // scales by 0.5 and moves 250 px down.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewPager != null) {
            // Checked on every event. When zoomed, the pager is told not to intercept, so drags
            // pan the picture; when not zoomed, the pager may take the swipes.
            viewPager.requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing a recycled bitmap throws, so nothing is drawn then. The product is rebuilt
        // because either matrix may have changed since the last draw.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        canvas.drawBitmap(bitmap, displayMatrix, paint);
    }
}
