// Stand-in for the bga-qrcode library's scanner view (cn.bingoogolapple.qrcode.core.QRCodeView). The
// camera is a device: this view takes the preview frames its caller hands to onPreviewFrame (NV21 /
// luminance-first data) and decodes them in the subclass (ZXingView: zxing core). Results, dark
// scenes and a camera that cannot open go to the delegate on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        /** A code was read. */
        void onScanQRCodeSuccess(String result);

        /** The scene turned dark (true) or light again (false). */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** The camera could not be opened. */
        void onScanQRCodeOpenCameraError();
    }

    /** Average luminance below which a frame counts as dark. */
    private static final int DARK_LUMINANCE = 60;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private volatile boolean cameraOpen;
    private volatile boolean spotting;
    private Boolean lastDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** Opens the camera; without the camera permission the delegate hears a camera error. */
    public void startCamera() {
        if (cameraOpen) {
            return;
        }
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onScanQRCodeOpenCameraError();
                    }
                }
            });
            return;
        }
        cameraOpen = true;
        BGAQRCodeUtil.d("camera opened");
    }

    /** Closes the camera; frames are ignored until it opens again. */
    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
        scanBoxView.setShowBox(false);
        BGAQRCodeUtil.d("camera closed");
    }

    /** Starts reading codes from the frames (opening the camera first if needed). */
    public void startSpot() {
        startCamera();
        spotting = true;
    }

    /** Starts reading codes and shows the scan box. */
    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setShowBox(true);
    }

    /** Stops reading codes; frames still reach the brightness check. */
    public void stopSpot() {
        spotting = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    public boolean isSpotting() {
        return spotting;
    }

    /**
     * One preview frame from the camera: width x height luminance bytes first (NV21 layout). It is
     * decoded on the calling thread; a result stops spotting until startSpot() or startSpotAndShowRect() is called again.
     */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!cameraOpen || data == null || data.length < width * height) {
            return;
        }
        reportBrightness(data, width, height);
        if (!spotting) {
            return;
        }
        final String result = decode(data, width, height);
        if (result == null || result.isEmpty()) {
            return;
        }
        spotting = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(result);
                }
            }
        });
    }

    private void reportBrightness(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        int pixels = width * height;
        for (int i = 0; i < pixels; i += 10) {
            sum += data[i] & 0xff;
            count++;
        }
        final boolean dark = count > 0 && sum / count < DARK_LUMINANCE;
        if (lastDark != null && lastDark == dark) {
            return;
        }
        lastDark = dark;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onCameraAmbientBrightnessChanged(dark);
                }
            }
        });
    }

    /** The text of the code in the frame, or null. */
    protected abstract String decode(byte[] data, int width, int height);
}
