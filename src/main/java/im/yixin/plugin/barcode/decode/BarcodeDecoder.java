package im.yixin.plugin.barcode.decode;

import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import im.yixin.plugin.barcode.jni.BarCodeJni;
import im.yixin.plugin.barcode.result.Result;

/**
 * Reads a code from luminance data (a preview frame's Y plane or a gray image) with the plug-in's
 * decode engine.
 */
public final class BarcodeDecoder {

    private BarcodeDecoder() {
    }

    /**
     * @param data   width x height luminance bytes first
     * @param isLive a camera frame (true) or a picked image (false)
     * @param crop   the part of the frame to search; null or empty searches all of it
     * @return the code found, or null
     */
    public static Result decode(byte[] data, int width, int height, boolean isLive, Rect crop) {
        MultiFormatReader engine = BarCodeJni.getEngine();
        if (engine == null || data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        int left = 0;
        int top = 0;
        int cropWidth = width;
        int cropHeight = height;
        if (crop != null && !crop.isEmpty()) {
            left = Math.max(0, crop.left);
            top = Math.max(0, crop.top);
            cropWidth = Math.min(width, crop.right) - left;
            cropHeight = Math.min(height, crop.bottom) - top;
            if (cropWidth <= 0 || cropHeight <= 0) {
                left = 0;
                top = 0;
                cropWidth = width;
                cropHeight = height;
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top,
                cropWidth, cropHeight, false);
        try {
            com.google.zxing.Result found = engine.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return new Result(found.getText(), found.getBarcodeFormat().name());
        } catch (ReaderException e) {
            return null;
        } finally {
            engine.reset();
        }
    }
}
