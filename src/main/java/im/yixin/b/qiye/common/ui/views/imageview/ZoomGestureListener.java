package im.yixin.b.qiye.common.ui.views.imageview;

/**
 * Gestures on a zoomable picture the screen showing it reacts to.
 */
public interface ZoomGestureListener {
    void onSingleTap();

    /** Flung up or down while not zoomed: leave the picture. */
    void onSwipeExit();

    void onLongPress();
}
