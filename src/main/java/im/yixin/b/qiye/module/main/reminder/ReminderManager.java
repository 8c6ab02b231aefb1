package im.yixin.b.qiye.module.main.reminder;

import android.os.Handler;
import android.os.Looper;

import im.yixin.b.qiye.module.main.tab.MainTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unread count each main tab shows and tells the registered views when one changes,
 * on the main thread.
 */
public class ReminderManager {

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(MainTab tab, int unread);
    }

    private static final ReminderManager instance = new ReminderManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final int[] unreads = new int[MainTab.values().length];

    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<>();

    public static ReminderManager getInstance() {
        return instance;
    }

    /**
     * The unread count of the sessions tab.
     */
    public void setPrimaryUnread(int unread) {
        setUnread(MainTab.SESSIONS, unread);
    }

    public void setUnread(final MainTab tab, final int unread) {
        unreads[tab.tabIndex] = unread;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UnreadNumChangedCallback callback : new ArrayList<>(callbacks)) {
                    callback.onUnreadNumChanged(tab, unread);
                }
            }
        });
    }

    public int getUnread(MainTab tab) {
        return unreads[tab.tabIndex];
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback callback, boolean register) {
        if (register) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        } else {
            callbacks.remove(callback);
        }
    }
}
