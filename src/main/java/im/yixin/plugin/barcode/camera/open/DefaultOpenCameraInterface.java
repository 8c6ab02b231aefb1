/*
 * Opens the device's default camera through Camera.open with no camera id, and returns whatever
 * that yields.
 */
package im.yixin.plugin.barcode.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
    DefaultOpenCameraInterface() {
    }

    @Override
    public final Camera open() {
        return Camera.open();
    }
}
