package im.yixin.plugin.barcode.contract;

/**
 * What a capture session reports to its screen. Calls arrive on the thread that opened the
 * capture.
 */
public interface BarcodeCallback {

    /**
     * A code was read; isLive tells a camera frame from a picked image file.
     */
    void onResult(BarcodeResult result, boolean isLive);

    /**
     * A capture event without a result, e.g. 4: no code found in a picked image file.
     */
    void onEvent(int event);

    /**
     * The preview restarted; the viewfinder should be drawn again.
     */
    void drawViewfinder();
}
