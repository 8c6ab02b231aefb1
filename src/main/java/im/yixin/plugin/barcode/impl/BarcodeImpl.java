package im.yixin.plugin.barcode.impl;

import im.yixin.plugin.barcode.capture.BarcodeCaptureImpl;
import im.yixin.plugin.barcode.contract.BarcodeCapture;

/**
 * Entry of the barcode plug-in: makes capture sessions.
 */
public class BarcodeImpl {

    public BarcodeCapture createBarcodeCapture() {
        return new BarcodeCaptureImpl();
    }
}
