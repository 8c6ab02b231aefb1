package im.yixin.b.qiye.module.audiovideo.floatwin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import im.yixin.b.qiye.module.audiovideo.service.FloatingViewService;

/**
 * Shows and hides the small call window that stands for a minimized call screen, through the
 * bound FloatingViewService.
 */
public class FloatWindowManager {

    private static class InstanceHolder {
        private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    }

    public static FloatWindowManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Context context;
    private FloatingViewService service;
    private boolean bound;
    /**
     * A show asked for before the service connected: its time base and call kind.
     */
    private boolean pendingShow;
    private long pendingTimebase;
    private boolean pendingAudio;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((FloatingViewService.LocalBinder) binder).getService();
            if (pendingShow) {
                pendingShow = false;
                service.showFloatingView(pendingTimebase, pendingAudio);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bound = false;
        }
    };

    private FloatWindowManager() {
    }

    /**
     * Shows the window with a call timer counted from timebase (SystemClock.elapsedRealtime clock).
     */
    public void show(Context context, long timebase, boolean isAudio) {
        if (service != null) {
            service.showFloatingView(timebase, isAudio);
            return;
        }
        pendingShow = true;
        pendingTimebase = timebase;
        pendingAudio = isAudio;
        if (!bound) {
            this.context = context.getApplicationContext();
            bound = this.context.bindService(new Intent(this.context, FloatingViewService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Removes the window and lets the service go.
     */
    public void hide() {
        pendingShow = false;
        if (service != null) {
            service.hideFloatingView();
        }
        if (bound && context != null) {
            context.unbindService(connection);
        }
        bound = false;
        service = null;
    }

    public boolean isShowing() {
        return service != null ? service.isFloatingShown() : pendingShow;
    }
}
