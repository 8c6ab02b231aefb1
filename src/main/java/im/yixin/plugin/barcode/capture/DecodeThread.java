/*
 * Runs a Looper on its own thread and creates a DecodeHandler for the capture on that thread.
 * Callers block in getHandler until run has created the handler.
 */
package im.yixin.plugin.barcode.capture;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * The thread frames and image files are decoded on. Its handler is ready once getHandler returns.
 */
final class DecodeThread extends Thread {

    private final BarcodeCaptureImpl impl;
    /**
     * Counted down once in run, after the handler is assigned, so getHandler never returns before
     * that write.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(BarcodeCaptureImpl impl) {
        super("barcode-decode");
        this.impl = impl;
    }

    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag, and the handler returned may still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so it can attach to this thread's looper.
        handler = new DecodeHandler(impl);
        handlerReady.countDown();
        Looper.loop();
    }
}
