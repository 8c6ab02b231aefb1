/*
 * Passes the system's screen-on, screen-off and user-present broadcasts to a single listener.
 * register stores the listener and registers the inner receiver on the given context for those
 * three actions. The receiver then sends each broadcast to the matching callback. unregister is
 * meant to follow register: it unregisters the receiver and clears both the receiver and listener
 * references.
 */
package im.yixin.b.qiye.common.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕活跃性的观察者对象
 */
public class ScreenStateMonitor {

    private Context context;

    public interface ScreenStateListener {
        // 屏幕点亮
        void onScreenOn();

        // 屏幕灭
        void onScreenOff();

        // 用户解锁
        void onUserPresent();
    }

    private ScreenReceiver receiver;
    private ScreenStateListener listener;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        this.receiver = new ScreenReceiver();
    }

    public void register(ScreenStateListener listener) {
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }
    
    public void unregister(){
        context.unregisterReceiver(receiver);
        receiver = null;
        listener = null;
    }

    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();

            // The callbacks run on the thread that delivers the broadcast, which is the main
            // thread for a receiver registered without a handler.
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                listener.onUserPresent();
            }
        }
    }
}
