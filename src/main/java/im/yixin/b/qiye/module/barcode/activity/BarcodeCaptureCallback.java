package im.yixin.b.qiye.module.barcode.activity;

import im.yixin.plugin.barcode.contract.BarcodeCallback;
import im.yixin.plugin.barcode.contract.BarcodeResult;

/**
 * Hands the capture session's reports to the scan screen.
 */
final class BarcodeCaptureCallback implements BarcodeCallback {

    private final BarcodeCaptureActivity activity;

    BarcodeCaptureCallback(BarcodeCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BarcodeResult result, boolean isLive) {
        activity.setProgressVisible(false);
        activity.onBarcodeDecoded(result);
    }

    @Override
    public void onEvent(int event) {
        // 4: the picked image holds no code; live scanning goes on.
        if (event == 4) {
            activity.setProgressVisible(false);
        }
    }

    @Override
    public void drawViewfinder() {
        if (activity.viewfinderView != null) {
            activity.showViewfinder();
            activity.viewfinderView.invalidate();
        }
    }
}
