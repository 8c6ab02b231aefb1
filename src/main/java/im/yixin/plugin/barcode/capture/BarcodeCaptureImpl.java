/*
 * Drives a barcode scanner from an activity's lifecycle. onCreate builds the inactivity timer and
 * ambient light manager, onResume makes a fresh camera manager, open starts the camera on a
 * surface and creates the capture handler, and onPause tears the handler and camera down. Requests
 * to restart the preview or decode a local file are posted as messages to the capture handler, and
 * are dropped while no handler exists. setActivity must be called before onCreate and onResume,
 * since those build their objects from the stored activity.
 */
package im.yixin.plugin.barcode.capture;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import im.yixin.plugin.barcode.camera.CameraManager;
import im.yixin.plugin.barcode.contract.BarcodeCallback;
import im.yixin.plugin.barcode.contract.BarcodeCapture;

import java.io.IOException;

public class BarcodeCaptureImpl implements BarcodeCapture {
    private Activity activity;
    private BarcodeCallback callback;
    private InactivityTimer inactivityTimer;
    private CaptureHandler handler;
    private AmbientLightManager ambientLightManager;
    private CameraManager cameraManager;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCallback(BarcodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate() {
        inactivityTimer = new InactivityTimer(activity);
        ambientLightManager = new AmbientLightManager(activity);
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
    }

    @Override
    public void onResume() {
        // Clears any leftover handler, so the next open builds a new one bound to the new camera
        // manager.
        handler = null;
        cameraManager = new CameraManager(activity);
        inactivityTimer.onResume();
        ambientLightManager.start(cameraManager);
    }

    @Override
    public void onPause() {
        if (handler != null) {
            // Stops the decode thread and preview before the camera driver is closed further down.
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeDriver();
    }

    @Override
    public boolean isOpen() {
        return cameraManager.isOpen();
    }

    @Override
    public void open(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);

            // Created once per resume, so a second open reuses the handler; the constructor itself
            // starts the preview and the first decode.
            if (handler == null) {
                handler = new CaptureHandler(activity, this);
            }

        } catch (IOException ioException) {
            // Rethrown unchecked, since this method declares no checked exceptions
            throw sneakyThrow(ioException);

        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
    }

    @Override
    public Rect getFramingRect(boolean isLive) {
        // true gives the rectangle that DecodeHandler crops live preview frames with; false gives
        // the plain framing rectangle.
        return isLive ? cameraManager.getFramingRectInPreview() : cameraManager.getFramingRect();
    }

    @Override
    public void adjustZoom(int current) {
        cameraManager.adjustZoom(current);
    }

    @Override
    public void setTorch(boolean flag) {
        cameraManager.setTorch(flag);
    }

    @Override
    public void preview(long delayMS) {
        if (handler != null) {
            // 7: restart preview
            handler.sendEmptyMessageDelayed(7, delayMS);
        }
    }

    @Override
    public final void decode(String path) {
        if (handler != null) {
            Message message = new Message();
            // 8: decode a local image file
            message.what = 8;
            message.obj = path;
            handler.sendMessage(message);
        }
    }

    /**
     * 重置闲置计时器，通知用户操作
     */
    public void inactivite() {
        inactivityTimer.onActivity();
    }

    public Handler getCaptureHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public BarcodeCallback getCallback() {
        return callback;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the inferred type parameter is unchecked, so a checked exception escapes
        // without being declared; the declared return type lets callers write throw.
        throw (T) thrown;
    }
}
