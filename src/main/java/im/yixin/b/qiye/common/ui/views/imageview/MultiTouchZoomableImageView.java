/*
 * Adds two-finger pinch zoom to the base zoomable picture. Every touch goes to a
 * ScaleGestureDetector first. While a pinch is under way, the event is consumed here and the
 * parent pager is kept from stealing it. Otherwise the base class handles the event.
 */
package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A zoomable picture that also zooms with two fingers.
 */
public class MultiTouchZoomableImageView extends BaseZoomableImageView {
    private final ScaleGestureDetector scaleDetector;

    public MultiTouchZoomableImageView(Context context) {
        this(context, null);
    }

    public MultiTouchZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event. For example, scale 2 with factor
                // 1.1 zooms to 2.2, centred between the fingers.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see every event, including ones later passed on, to follow the
        // fingers.
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) {
            if (viewPager != null) {
                // This stops the pager from turning the pinch into a page swipe.
                viewPager.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
