/*
 * Keeps a list of name-change listeners and delivers each notification on the main thread of the
 * given context. Adding, removing and posting are synchronized on the notifier. The posted task
 * copies the list under that lock before calling anyone, so listeners may add or remove listeners
 * during a callback without disturbing the loop. Null listeners are ignored, and duplicates are
 * kept, so each copy is called.
 */
package im.yixin.app.qiye.session;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class NameNotifier {

    public interface NameListener {
        void onNamesChanged(List<String> contactsIds);
    }

    private List<NameListener> listeners = new ArrayList<>();
    private Handler handler;

    public NameNotifier(Context context) {
        this.handler = new Handler(context.getMainLooper());
    }

    public synchronized void addListener(NameListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(NameListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public synchronized void notifyListeners(final List<String> names) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<NameListener> snapshot;
                synchronized (NameNotifier.this) {
                    snapshot = new ArrayList<>(listeners);
                }
                for (NameListener listener : snapshot) {
                    listener.onNamesChanged(names);
                }
            }
        });
    }
}
