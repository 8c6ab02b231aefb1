/*
 * Redraws the viewfinder when run. The view is held only weakly, so a pending task does not keep
 * it alive.
 */
package im.yixin.b.qiye.module.barcode.activity;

import java.lang.ref.WeakReference;

/**
 * Draws the next frame of the viewfinder's scan-line animation.
 */
final class ViewfinderRefreshTask implements Runnable {

    private final WeakReference<ViewfinderView> viewRef;

    ViewfinderRefreshTask(ViewfinderView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void run() {
        ViewfinderView view = viewRef.get();
        // Nothing is drawn once the view is collected or no longer shown.
        if (view != null && view.isShown()) {
            view.invalidate();
        }
    }
}
