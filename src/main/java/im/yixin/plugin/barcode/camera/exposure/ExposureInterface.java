package im.yixin.plugin.barcode.camera.exposure;

import android.hardware.Camera;

/**
 * Sets the camera's exposure for scanning, for a lit (torch on) or unlit scene.
 */
public interface ExposureInterface {

    void setExposure(Camera.Parameters parameters, boolean lightOn);
}
