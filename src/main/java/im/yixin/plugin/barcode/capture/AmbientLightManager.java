/*
 * Listens to the default light sensor and drives CameraManager.setTorch from its readings. start
 * stores the camera manager and registers for updates; stop unregisters and drops the camera
 * manager, so readings that still arrive are ignored. The two thresholds leave a gap where
 * readings change nothing, so the torch does not flicker around a single boundary.
 */
package im.yixin.plugin.barcode.capture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import im.yixin.plugin.barcode.camera.CameraManager;

/**
 * Switches the torch on in a dark scene and off again in a bright one, by the light sensor.
 */
final class AmbientLightManager implements SensorEventListener {

    /**
     * At or below 45 lux the torch goes on, at or above 450 it goes off; e.g. 200 lux keeps
     * whatever the last extreme reading set.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;

    AmbientLightManager(Context context) {
        this.context = context;
    }

    void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or a light sensor, start only keeps the camera manager and the
        // torch is never switched automatically.
        if (sensorManager == null) {
            return;
        }
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void stop() {
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // Unregisters this listener from every sensor it was registered for, after which
                // no more readings arrive.
                sensorManager.unregisterListener(this);
            }
            lightSensor = null;
        }
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a light sensor, values[0] is the ambient light level in lux.
        float lux = event.values[0];
        if (cameraManager == null) {
            return;
        }
        if (lux <= TOO_DARK_LUX) {
            cameraManager.setTorch(true);
        } else if (lux >= BRIGHT_ENOUGH_LUX) {
            cameraManager.setTorch(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
