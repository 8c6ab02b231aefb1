/*
 * Base class that receives Remote objects on the main thread. It subscribes its own Handler to the
 * dispatcher from RemoteResultHandler and forwards each message's Remote to onReceive.
 */
package im.yixin.qiye.common.content;

import android.os.Handler;
import android.os.Looper;

public abstract class RemoteReceiver {
    /**
     * Bound to the main looper, so onReceive always runs on the UI thread whichever thread
     * dispatched the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg != null && msg.obj != null) {
                onReceive((Remote) msg.obj);
            }
        }
    };

    /**
     * Pass true to subscribe and false to unsubscribe; a receiver left bound keeps receiving
     * messages.
     */
    public void bind(boolean active) {
        if (active) {
            RemoteResultHandler.getInstance().getManager().addHandler(handler);
        } else {
            RemoteResultHandler.getInstance().getManager().removeHandler(handler);
        }
    }

    public abstract void onReceive(Remote t);

}
