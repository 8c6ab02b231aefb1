/*
 * Runs on the decode thread and does the decoding work the capture handler asks for. A live frame
 * (1) is decoded inside the preview framing rectangle and answered with 5 plus the IsLive flag on
 * success, or with 2 on a miss. A local image path (3) is loaded, turned into one gray byte per
 * pixel and decoded over the whole image, then answered with 5 or 4. Message 6 frees the native
 * library and stops this thread's looper.
 */
package im.yixin.plugin.barcode.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import im.yixin.qiye.common.util.Logger;
import im.yixin.plugin.barcode.decode.BarcodeDecoder;
import im.yixin.plugin.barcode.jni.BarCodeJni;
import im.yixin.plugin.barcode.result.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    public static final String IsLive = "IsLive";

    private final BarcodeCaptureImpl impl;
    /**
     * Cleared by the quit message, so messages still queued afterwards are ignored rather than
     * reaching the destroyed native library.
     */
    private boolean running = true;

    DecodeHandler(BarcodeCaptureImpl impl) {
        this.impl = impl;
        BarCodeJni.CreateBarCodeLibJava(); // 初始化条码解析引擎
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        switch (msg.what) {
            case 1: // live preview frame
                // msg.arg1 and arg2 carry the frame width and height; the crop is read from the
                // camera manager at decode time.
                decodeLive((byte[]) msg.obj, msg.arg1, msg.arg2, impl.getFramingRect(true));
                break;
            case 6: // quit
                running = false;
                BarCodeJni.DestroyBarCodeLibJava(); // 卸载解码引擎
                Looper.myLooper().quit();
                break;
            case 3: // local image file
                String tag = String.class.cast(msg.obj);
                if (!TextUtils.isEmpty(tag))
                    decode(tag);
                break;
            default:
                break;
        }
    }

    /**
     * Decode the data within the viewfinder rectangle, and time how long it took.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decodeLive(byte[] data, int width, int height, Rect crop) {
        long start = System.currentTimeMillis();
        Result result = BarcodeDecoder.decode(data, width, height, true, crop);

        // Re-read for each result; it is null after onPause, and then the result is dropped.
        Handler handler = impl.getCaptureHandler();
        if (result != null) {
            long end = System.currentTimeMillis();
            Logger.info(TAG, "Found barcode in " + (end - start) + " ms");
            if (handler != null) {
                Message message = Message.obtain(handler, 5, result);
                Bundle bundle = new Bundle();
                bundle.putBoolean(IsLive, true);
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                Message message = Message.obtain(handler, 2);
                message.sendToTarget();
            }
        }
    }

    private void decode(String path) {
        try {
            FileInputStream fis = new FileInputStream(new File(path));
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            try {
                // The stream is closed as soon as the bitmap is read; a close failure is ignored
                // because the image is already in memory.
                fis.close();
            } catch (IOException ignored) {
            }
            // An unreadable image is reported with 4, the same as a decode miss.
            if (bitmap == null) {
                Handler missHandler = impl.getCaptureHandler();
                if (missHandler != null) {
                    Message.obtain(missHandler, 4).sendToTarget();
                }
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // The pixels are copied out first, so the bitmap can be recycled before the gray
            // conversion.
            bitmap.recycle();
            byte[] dataGray = new byte[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    int pixel = pixels[offset + x];
                    int r = (pixel >> 16) & 0xff;
                    int g = (pixel >> 8) & 0xff;
                    int b = pixel & 0xff;
                    // Gray pixels keep their channel value exactly; for example, white 255,255,255
                    // stays 255.
                    if (r == g && g == b) {
                        dataGray[offset + x] = (byte) r;
                    } else {
                        // Otherwise luminance is approximated as (r + 2g + b) / 4, counting green
                        // twice: r=200, g=100, b=0 gives 400 / 4 = 100.
                        dataGray[offset + x] = (byte) (((r + g + g + b) >> 2) & 0xFF);
                    }
                }
            }
            // The crop spans the whole bitmap, unlike live decoding, which uses the framing
            // rectangle.
            Rect crop = new Rect();
            crop.top = 0;
            crop.left = 0;
            crop.bottom = height;
            crop.right = width;
            Result result = BarcodeDecoder.decode(dataGray, width, height, false, crop);
            Handler handler = impl.getCaptureHandler();
            if (result != null) {
                if (handler != null) {
                    Message message = Message.obtain(handler, 5, result);
                    // No IsLive bundle is attached, so CaptureHandler reports this result as not
                    // live.
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, 4);
                    message.sendToTarget();
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is logged and reported as a miss.
            e.printStackTrace();
            Handler handler = impl.getCaptureHandler();
            if (handler != null) {
                // Lets the capture handler resume live decoding, as after any other miss.
                Message.obtain(handler, 4).sendToTarget();
            }
        }
    }
}
