package im.yixin.b.qiye.nim;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the SDK's data sync after login. Callers that need the synced data either go on at once
 * (sync over) or leave an observer that is called once, on the main thread, when the sync ends.
 */
public class NimLoginSyncDataStatusObserver {

    private static NimLoginSyncDataStatusObserver instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<Observer<Void>> observers = new ArrayList<>();

    private volatile boolean syncOver = false;

    public static synchronized NimLoginSyncDataStatusObserver getInstance() {
        if (instance == null) {
            instance = new NimLoginSyncDataStatusObserver();
        }
        return instance;
    }

    private final Observer<LoginSyncStatus> loginSyncStatusObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            if (status == LoginSyncStatus.BEGIN_SYNC) {
                syncOver = false;
            } else if (status == LoginSyncStatus.SYNC_COMPLETED) {
                onSyncCompleted();
            }
        }
    };

    public void registerLoginSyncDataStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, register);
    }

    /**
     * True when the sync is already over: the observer is not kept and the caller goes on itself.
     * Otherwise the observer is called once when the sync completes, and false is returned.
     */
    public boolean observeSyncDataCompletedEvent(Observer<Void> observer) {
        synchronized (observers) {
            if (syncOver) {
                return true;
            }
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
            return false;
        }
    }

    public boolean isSyncOver() {
        return syncOver;
    }

    public void reset() {
        synchronized (observers) {
            syncOver = false;
            observers.clear();
        }
    }

    private void onSyncCompleted() {
        final List<Observer<Void>> toNotify;
        synchronized (observers) {
            syncOver = true;
            toNotify = new ArrayList<>(observers);
            observers.clear();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<Void> observer : toNotify) {
                    observer.onEvent(null);
                }
            }
        });
    }
}
