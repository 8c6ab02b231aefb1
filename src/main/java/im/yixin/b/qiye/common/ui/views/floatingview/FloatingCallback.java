package im.yixin.b.qiye.common.ui.views.floatingview;

/**
 * The owner of a floating window (the small window of a call running in the background).
 */
public interface FloatingCallback {
    /** Shows the window; timebase is when the call started, isAudio: voice only. */
    void showFloatingView(long timebase, boolean isAudio);

    boolean isFloatingShown();

    void hideFloatingView();
}
