package im.yixin.b.qiye.module.barcode.activity;

import android.view.ViewTreeObserver;

/**
 * Redraws the viewfinder once the scan screen is laid out, so the frame fits the final size.
 */
final class CaptureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final BarcodeCaptureActivity activity;

    CaptureLayoutListener(BarcodeCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.viewfinderView != null) {
            activity.viewfinderView.invalidate();
        }
    }
}
