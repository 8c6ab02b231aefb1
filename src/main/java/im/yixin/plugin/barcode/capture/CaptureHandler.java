/*
 * Runs on the main thread, coordinating the decode thread with the camera and the callback. The
 * constructor starts the decode thread and preview, then requests the first frame. Each frame
 * result comes back either as a success (5), which reports the result and stops requesting frames,
 * or as a failure (2), which immediately requests the next frame. Message 7 restarts the loop only
 * after a success, and 8 forwards a file path to the decode thread as message 3. quitSynchronously
 * must run before the camera is closed, so that no further frames are requested.
 */
package im.yixin.plugin.barcode.capture;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import im.yixin.qiye.common.util.Logger;
import im.yixin.plugin.barcode.contract.BarcodeCallback;
import im.yixin.plugin.barcode.impl.BarcodeResultImpl;
import im.yixin.plugin.barcode.result.Result;

public final class CaptureHandler extends Handler {

    private static final String TAG = "CaptureActivityHandler";

    private final BarcodeCaptureImpl impl;
    private final DecodeThread decodeThread;
    private State state;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    CaptureHandler(Context context, BarcodeCaptureImpl impl) {
        this.impl = impl;
        decodeThread = new DecodeThread(impl);
        decodeThread.start();
        // Starting as SUCCESS lets restartPreviewAndDecode below pass its guard and request the
        // first frame.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding
        impl.getCameraManager().startPreview();
        restartPreviewAndDecode();
        Logger.info(TAG, "Start preview and decode");
    }

    @Override
    public final void handleMessage(Message message) {
        BarcodeCallback callback = impl.getCallback();
        switch (message.what) {
            case 4:
                // DecodeHandler sends 4 when a local image cannot be read or holds no barcode; the
                // callback hears of it, and then live decoding resumes.
                callback.onEvent((message.what));
                // Notify the callback, then resume live decoding
                state = State.PREVIEW;
                impl.getCameraManager().requestPreviewFrame(decodeThread.getHandler(), 1);
                break;
            case 7:
                Logger.info(TAG, "Got restart preview message");
                restartPreviewAndDecode();
                break;
            case 5:
                Logger.info(TAG, "Got decode succeeded message");
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                // Only live-frame successes carry the IsLive flag; local-file results carry no
                // such flag, so they report false.
                boolean isLive = bundle != null && bundle.getBoolean(DecodeHandler.IsLive);
                impl.inactivite();
                impl.getCallback().onResult(new BarcodeResultImpl((Result) message.obj), isLive);
                break;
            case 2:
                // We're decoding as fast as possible, so when one decode fails, start another.
                state = State.PREVIEW;
                impl.getCameraManager().requestPreviewFrame(decodeThread.getHandler(), 1);
                break;
            case 8:
                String tag = String.class.cast(message.obj);
                if (!TextUtils.isEmpty(tag))
                    decodeFromLocal(tag);
                break;
            default:
                break;
        }
    }

    public final void quitSynchronously() {
        // Set first so that restartPreviewAndDecode ignores any restart messages that arrive
        // later.
        state = State.DONE;
        impl.getCameraManager().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), 6);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(5);
        removeMessages(2);
    }

    private void restartPreviewAndDecode() {
        // Keeps at most one frame request outstanding from restarts: a restart while already in
        // PREVIEW does nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            impl.getCameraManager().requestPreviewFrame(decodeThread.getHandler(), 1);
            impl.getCallback().drawViewfinder();
        }
    }

    private void decodeFromLocal(String path) {
        Message message = new Message();
        message.what = 3;
        message.obj = path;
        message.setTarget(decodeThread.getHandler());
        message.sendToTarget();
    }
}
