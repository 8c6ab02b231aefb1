package im.yixin.plugin.barcode.camera.open;

import android.hardware.Camera;

/**
 * Opens the device camera used for scanning.
 */
public interface OpenCameraInterface {

    /**
     * The opened camera, or null when there is none.
     */
    Camera open();

    static OpenCameraInterface create() {
        return new DefaultOpenCameraInterface();
    }
}
