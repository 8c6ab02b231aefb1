/*
 * Draws the picture through a matrix built from two parts: mBaseMatrix fits the drawable into the
 * view, and mSuppMatrix holds the user's zoom and pan. applyMatrix composes the two into
 * mDrawMatrix. Pinch and double tap change the zoom around the touch point, and scroll pans only
 * while zoomed. Every change goes through applyMatrix, which centres the result or clamps it to
 * the edges. A new drawable or a new view size rebuilds the base fit and drops the zoom.
 */
package im.yixin.b.qiye.module.cloudstorage.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that fits the view and can be pinched (1x to 4x), dragged while zoomed and double-tapped
 * to toggle 2x. A single tap is reported to the OnViewTapListener with its position.
 */
public class ZoomImageView extends AppCompatImageView {

    public interface OnViewTapListener {
        void onViewTap(android.view.View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnViewTapListener mTapListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with setImageMatrix; any other scale type would
        // ignore mDrawMatrix.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScale reads only the user zoom from mSuppMatrix, so 1 means fit-to-view.
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The wanted scale is clamped to [1, 4] and the factor is recomputed from it; for
                // example, at 3.5x a pinch factor of 1.5 would give 5.25, so the factor becomes 4
                // / 3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null) {
                    mTapListener.onViewTap(ZoomImageView.this, e.getX(), e.getY());
                }
                // performClick keeps click listeners and accessibility click events working after
                // a tap.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 1.01 rather than 1 leaves room for float rounding; above it, a double tap
                // returns to the fit, otherwise it zooms 2x around the tap.
                if (getScale() > 1.01f) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fit scale the whole picture is already in view, so scrolling does nothing;
                // the deltas are negated because GestureDetector reports distance as the previous
                // position minus the current one.
                if (getScale() > 1.01f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors must see every event, so the gesture detector is not skipped by
        // short-circuiting; the view's own handling runs only if neither detector consumed the
        // event.
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled = mGestureDetector.onTouchEvent(event) || handled;
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call setImageDrawable before this class's fields are
        // initialised, while mSuppMatrix is still null.
        if (mSuppMatrix != null) {
            resetBase();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit, so the zoom is dropped as well.
        resetBase();
    }

    private float getScale() {
        // MSCALE_X alone serves as the zoom, because only uniform scales are posted to
        // mSuppMatrix.
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the picture into the view, centred, and drops any zoom. */
    private void resetBase() {
        Drawable d = getDrawable();
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        // Without a laid-out view or a drawable of known size there is nothing to fit; the reset
        // identity matrices are still applied.
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio and scales until one side fills the view; for example, a
        // 2000x1000 image in a 1000x1000 view becomes 1000x500 at a y offset of 250.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /** Keeps a zoomed picture from being dragged away from the view's edges. */
    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            // The image bounds are mapped through the current matrix to find where the picture
            // lands on screen.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // Along each axis, a picture narrower than the view is centred; a wider one has its
            // edges pulled back so no gap opens. For example, width 800 in a 1000 view at left 50
            // gives dx = 100 - 50 = 50.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction is stored in mSuppMatrix, so later gestures start from the clamped
            // position, and the draw matrix is rebuilt to include it.
            if (dx != 0 || dy != 0) {
                mSuppMatrix.postTranslate(dx, dy);
                mDrawMatrix.set(mBaseMatrix);
                mDrawMatrix.postConcat(mSuppMatrix);
            }
        }
        setImageMatrix(mDrawMatrix);
    }
}
