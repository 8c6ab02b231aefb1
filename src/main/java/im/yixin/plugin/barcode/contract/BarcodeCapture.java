package im.yixin.plugin.barcode.contract;

import android.app.Activity;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * One scan session on a screen: camera, preview, decoding. The screen forwards its life cycle.
 */
public interface BarcodeCapture {

    void setActivity(Activity activity);

    void setCallback(BarcodeCallback callback);

    void onCreate();

    void onDestroy();

    void onResume();

    void onPause();

    boolean isOpen();

    /**
     * Opens the camera into holder and starts decoding.
     */
    void open(SurfaceHolder holder);

    /**
     * The scan frame: in preview-frame coordinates when isLive, else in screen coordinates.
     */
    Rect getFramingRect(boolean isLive);

    /**
     * One zoom step in (positive) or out (negative).
     */
    void adjustZoom(int current);

    void setTorch(boolean flag);

    /**
     * Restarts preview decoding after delayMS.
     */
    void preview(long delayMS);

    /**
     * Decodes the image file at path.
     */
    void decode(String path);
}
