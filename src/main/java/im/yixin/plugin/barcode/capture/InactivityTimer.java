/*
 * Posts activity.finish to the main looper after a fixed delay. Each onActivity call cancels the
 * pending post and posts it again, and onPause cancels it and stops new posts until onResume.
 */
package im.yixin.plugin.barcode.capture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a result, so the camera is not left running.
 */
final class InactivityTimer {

    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };
    private boolean paused;

    InactivityTimer(Activity activity) {
        this.activity = activity;
        // The countdown starts as soon as the timer is built.
        onActivity();
    }

    /**
     * Starts the five minutes again.
     */
    synchronized void onActivity() {
        // Removing first keeps at most one finish pending.
        handler.removeCallbacks(finishTask);
        if (!paused) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    synchronized void onPause() {
        paused = true;
        handler.removeCallbacks(finishTask);
    }

    synchronized void onResume() {
        paused = false;
        onActivity();
    }

    void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
