/*
 * A bound service that puts a small call indicator window on screen during an audio or video call
 * and removes it again. A client binds, gets the service through LocalBinder, then calls
 * showFloatingView and hideFloatingView. The window reference and the floatShown flag are the
 * shared state. Destroying the service also dismisses the window, and tapping the indicator
 * reopens the call screen.
 */
package im.yixin.b.qiye.module.audiovideo.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.floatingview.FloatingCallback;
import im.yixin.b.qiye.common.ui.views.floatingview.FloatingWindow;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.qiye.R;

/**
 * 音视频通话过程的后台悬浮窗Service
 */

public class FloatingViewService extends Service implements FloatingCallback {

    private FloatingWindow floatWindow;

    private boolean floatShown;

    private LocalBinder binder = new LocalBinder();

    @Override
    public void showFloatingView(long timebase, boolean isAudio) {

        // The flag is set before the early return, so a repeated call keeps it true but leaves the
        // existing window's icon and timer unchanged.
        floatShown = true;

        if (floatWindow != null) {
            return;
        }

        Logger.info("FloatingViewService", "Float Service started");

        View view = LayoutInflater.from(this).inflate(R.layout.lay_float_view, null, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.call_type);
        imageView.setImageResource(isAudio ? R.drawable.ic_float_audio : R.drawable.ic_float_video);

        Chronometer chronometer = (Chronometer) view.findViewById(R.id.call_time);
        // The timer counts up from timebase, which Chronometer reads on the
        // SystemClock.elapsedRealtime scale.
        chronometer.setBase(timebase);
        chronometer.start();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountPrefs.setHasFloatWindowPermission(true);
                // Only a resumed TActionBarActivity gets showKeyboard(false) before the call
                // screen is started.
                Activity activity = ActivityTracker.getInstance().getResumedActivity();
                if (activity != null && activity instanceof TActionBarActivity) {
                    ((TActionBarActivity) activity).showKeyboard(false);
                }
                AVChatActivity.start(v.getContext(), 3);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        floatWindow = new FloatingWindow(this, this);
        FloatingWindow.WindowParams params = new FloatingWindow.WindowParams();
        // The start position and offset come from the display metrics; for example, a 1080x1920
        // screen at density 3 gives x 540, y 480 and offset -24.
        params.x = dm.widthPixels / 2;
        params.y = dm.heightPixels / 4;
        params.offset = -(int) (8 * dm.density);

        floatWindow.show(view, params);

    }

    @Override
    public boolean isFloatingShown() {
        return floatShown;
    }

    @Override
    public void onDestroy() {
        dismissFloatView();

        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void hideFloatingView() {
        dismissFloatView();
    }

    /**
     * This can be called repeatedly: the null check skips a window that is already gone, and the
     * flag is cleared either way.
     */
    private void dismissFloatView() {
        if (floatWindow != null) {
            floatWindow.dismiss();
            floatWindow = null;
        }
        floatShown = false;
        Logger.info("FloatingViewService", "Float window has been destoryed");

    }

    /**
     * This returns the service object itself, so it only serves clients bound in the same process.
     */
    public class LocalBinder extends Binder {

        public FloatingViewService getService() {
            return FloatingViewService.this;
        }

    }
}
