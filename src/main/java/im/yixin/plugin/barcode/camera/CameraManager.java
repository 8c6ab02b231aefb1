/*
 * Wraps one Camera for barcode scanning behind a single lock, since every public method is
 * synchronized. openDriver must run first: it opens the camera if needed, binds the surface, picks
 * preview size, focus and exposure, and records the screen and preview resolutions that the
 * framing-rect methods read later. startPreview then lets requestPreviewFrame hand single frames
 * to a Handler, zoom and torch adjust the live parameters, and closeDriver stops preview, releases
 * the camera and clears the cached rects.
 */
package im.yixin.plugin.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import im.yixin.plugin.barcode.camera.exposure.DefaultExposureInterface;
import im.yixin.plugin.barcode.camera.exposure.ExposureInterface;
import im.yixin.plugin.barcode.camera.open.OpenCameraInterface;
import im.yixin.qiye.common.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Owns the scanning camera: opening, preview, one-shot frame requests, zoom and torch, and the scan
 * frame in screen and preview coordinates.
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";

    /**
     * The scan frame is a centred square of this share of the shorter screen side.
     */
    private static final float FRAME_RATIO = 0.65f;

    private final Context context;
    private final ExposureInterface exposure = new DefaultExposureInterface();
    private Camera camera;
    private boolean previewing;
    private Point screenResolution;
    private Point previewResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * May be called with the camera already open: it is reused, the holder is rebound, parameters
     * are reapplied and the cached rects are cleared so they are rebuilt for the new resolutions.
     * Throws IOException when no camera opens or the surface cannot be attached.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = OpenCameraInterface.create().open();
            if (theCamera == null) {
                throw new IOException("no camera to open");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        // Portrait screen: the sensor delivers landscape frames, shown turned by 90 degrees.
        theCamera.setDisplayOrientation(90);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size best = pickPreviewSize(parameters.getSupportedPreviewSizes());
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Starts with the unlit exposure, matching the torch being off at open.
        exposure.setExposure(parameters, false);
        // A rejected parameter set is only logged and opening continues; the preview size is
        // therefore read back from the camera below rather than taken from best.
        try {
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Logger.info(TAG, "camera rejected parameters: " + e);
        }
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        // With no size reported, the screen size swapped to landscape is used instead, e.g. a
        // 1080x1920 screen gives 1920x1080.
        previewResolution = size != null ? new Point(size.width, size.height) : new Point(screenResolution.y, screenResolution.x);
        framingRect = null;
        framingRectInPreview = null;
    }

    /**
     * The largest preview size no larger than the screen, else the first one.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Compares pixel counts, not each side. E.g. on a 1080x1920 screen (2,073,600 pixels) with
        // sizes 2560x1440, 1920x1080 and 1280x720, the first is too large and 1920x1080 wins; if
        // every size were too large, the first listed would be returned.
        int maxPixels = screenResolution.x * screenResolution.y;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels <= maxPixels && (best == null || pixels > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Preview is stopped before release, which clears any pending one-shot callback and
            // resets previewing so startPreview works after the next openDriver.
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Dropping the one-shot callback means a frame request still pending is never answered
            // once preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with arg1/arg2 the frame width and
     * height and obj the frame data.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // Does nothing unless the camera is open and previewing, so a caller waiting for the
        // message gets none in that case.
        if (camera == null || !previewing || handler == null) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Runs later, outside this object's lock, so previewResolution is read once into a
                // local. Being one-shot, each request delivers at most one frame; the next frame
                // needs a new request.
                Point resolution = previewResolution;
                if (resolution == null || data == null) {
                    return;
                }
                Message message = handler.obtainMessage(what, resolution.x, resolution.y, data);
                message.sendToTarget();
            }
        });
    }

    /**
     * The scan frame on the screen, or null before the camera is open.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (screenResolution == null) {
                return null;
            }
            // E.g. a 1080x1920 screen: 1080 * 0.65 = 702, left (1080-702)/2 = 189, top
            // (1920-702)/2 = 609, giving (189, 609, 891, 1311). The result is cached until
            // openDriver or closeDriver clears it.
            int size = (int) (Math.min(screenResolution.x, screenResolution.y) * FRAME_RATIO);
            int left = (screenResolution.x - size) / 2;
            int top = (screenResolution.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The scan frame in preview-frame coordinates (the frame is landscape, the screen portrait).
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || previewResolution == null) {
                return null;
            }
            Rect rect = new Rect(frame);
            // The preview frame is landscape, so screen y maps to preview x and screen x to
            // preview y, each scaled by the ratio of sizes. With the frame above and a 1280x720
            // preview: left 609*1280/1920 = 406, right 874, top 189*720/1080 = 126, bottom 594.
            // Multiplying before dividing keeps the integer truncation to one step.
            rect.left = frame.top * previewResolution.x / screenResolution.y;
            rect.right = frame.bottom * previewResolution.x / screenResolution.y;
            rect.top = frame.left * previewResolution.y / screenResolution.x;
            rect.bottom = frame.right * previewResolution.y / screenResolution.x;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    public synchronized void adjustZoom(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        // Clamps into [0, maxZoom]; e.g. zoom 28 with max 30 and step 5 gives 30, and a step of
        // -40 gives 0.
        int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step));
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // An unsupported mode changes nothing, not even exposure, so a device without torch
        // support keeps its current flash and exposure.
        if (modes == null || !modes.contains(mode)) {
            return;
        }
        parameters.setFlashMode(mode);
        // Exposure follows the torch: lit when the torch goes on, unlit when it goes off.
        exposure.setExposure(parameters, on);
        camera.setParameters(parameters);
    }
}
