/*
 * Supplies an exposure strategy whose setExposure leaves the camera parameters unchanged, whatever
 * the flag.
 */
package im.yixin.plugin.barcode.camera.exposure;

import android.hardware.Camera;

public final class DefaultExposureInterface implements ExposureInterface {
    @Override
    public final void setExposure(Camera.Parameters parameters, boolean z) {
    }
}
