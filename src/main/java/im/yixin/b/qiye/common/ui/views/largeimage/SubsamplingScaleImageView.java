package im.yixin.b.qiye.common.ui.views.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;
import im.yixin.b.qiye.common.ui.views.imageview.ZoomGestureListener;
import im.yixin.qiye.common.bitmap.BitmapRotator;

/**
 * Shows a large picture file decoded at a reduced size (the state's scale), zoomable up to the
 * minimum scale set so its detail can be seen; turned upright by its EXIF orientation unless the
 * orientation is 0. Tells when the picture is ready and first drawn, and passes on taps.
 */
public class SubsamplingScaleImageView extends MultiTouchZoomableImageView {

    public interface OnImageEventListener {
        void onReady();

        void onDisplayed();
    }

    public interface OnTapListener {
        void onTap();
    }

    private OnImageEventListener imageEventListener;
    private OnTapListener tapListener;
    private int orientation;
    private boolean displayedReported;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGestureListener(new ZoomGestureListener() {
            @Override
            public void onSingleTap() {
                if (tapListener != null) {
                    tapListener.onTap();
                }
            }

            @Override
            public void onSwipeExit() {
                if (tapListener != null) {
                    tapListener.onTap();
                }
            }

            @Override
            public void onLongPress() {
                performLongClick();
            }
        });
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.imageEventListener = listener;
        if (listener != null && bitmap != null) {
            listener.onReady();
        }
    }

    /** 0: as stored; any other value turns the picture upright by its EXIF orientation. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** How far the picture can at least be zoomed in. */
    public void setMinScale(float scale) {
        maxScale = Math.max(MAX_SCALE, scale);
    }

    public void setImage(ImageSource source, ImageViewState state) {
        String path = source.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, state == null ? 1 : state.getScale());
        Bitmap decoded = path == null ? null : BitmapFactory.decodeFile(path, options);
        if (decoded != null && orientation != 0) {
            decoded = BitmapRotator.rotate(path, decoded);
        }
        displayedReported = false;
        setBitmap(decoded);
        if (decoded != null && imageEventListener != null) {
            imageEventListener.onReady();
        }
    }

    /** Back to the whole picture. */
    public void resetView() {
        resetZoom();
    }

    /** Frees the picture. */
    public void recycle() {
        Bitmap old = bitmap;
        setBitmap(null);
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    /** Where the whole picture is drawn in the view; null without a picture. */
    public RectF getDisplayRect() {
        if (bitmap == null) {
            return null;
        }
        Matrix display = new Matrix(baseMatrix);
        display.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        display.mapRect(rect);
        return rect;
    }

    /** The part of the view the picture covers. */
    public RectF getVisibleRect() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return new RectF();
        }
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    /** The whole picture is in view (not zoomed), so it can shrink back to its thumbnail. */
    public boolean getShowRoundMask() {
        return bitmap != null && getScale() <= 1.01f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !displayedReported && imageEventListener != null) {
            displayedReported = true;
            imageEventListener.onDisplayed();
        }
    }
}
