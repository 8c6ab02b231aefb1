package im.yixin.b.qiye.module.barcode.activity;

import android.view.SurfaceHolder;

/**
 * Opens the camera when the preview surface appears while the screen is resumed, and notes when it
 * goes away.
 */
final class PreviewSurfaceCallback implements SurfaceHolder.Callback {

    private final BarcodeCaptureActivity activity;

    PreviewSurfaceCallback(BarcodeCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!activity.surfaceCreated) {
            activity.surfaceCreated = true;
            if (activity.resumed) {
                activity.initCamera2(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        activity.surfaceCreated = false;
    }
}
