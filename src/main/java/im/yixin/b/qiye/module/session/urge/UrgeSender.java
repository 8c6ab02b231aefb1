/*
 * Sends an urge for an already sent message and tracks what follows. send throttles each account
 * and session to one urge per 30 seconds through SharedPreferences, then calls
 * UrgeManager.sendUrge. The server result arrives later as a remote passed to onRemote, which
 * flags a forwarded copy as a reminder, records its uuid per session and schedules a stop
 * notification 14 seconds later. The static maps are shared across instances and with
 * UrgeMessageHelper.
 */
package im.yixin.b.qiye.module.session.urge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.res.UrgeResInfo;
import im.yixin.b.qiye.network.http.trans.UrgeQueryTrans;
import im.yixin.b.qiye.nim.NimKit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UrgeSender {
    private Activity activity;
    private UrgeCallback callback;
    private IMMessage message;

    /**
     * Bound to the looper of the thread that initializes the class, so scheduled stops run there.
     */
    private static Handler handler = new Handler(Looper.myLooper());

    /**
     * Maps a session id to the uuid of its urged copy. A peer's start signal is honoured only
     * while the session is present here.
     */
    public static Map<String, String> sentUrgeUuids = new HashMap<>();
    public static Map<String, Runnable> pendingRunnables = new HashMap<>();
    public static Set<String> expiredSessions = new HashSet<>();

    /**
     * Removes the runnable from both the map and the handler so it will not fire. Only a session
     * with a recorded uuid moves to the expired set.
     */
    public static void cancelPending(String sessionId) {
        Runnable pending = pendingRunnables.get(sessionId);
        if(pending != null) {
            pendingRunnables.remove(sessionId);
            handler.removeCallbacks(pending);
        }

        if(sentUrgeUuids.containsKey(sessionId)) {
            sentUrgeUuids.remove(sessionId);
            expiredSessions.add(sessionId);
        }
    }

    public UrgeSender(Activity activity) {
        this.activity = activity;
    }

    public void send(IMMessage message, UrgeCallback callback) {
        if(message == null || callback == null) return;
        this.callback = callback;

        if(this.callback == null) {
            return;
        }

        // The urge is a forwarded copy of the original into the same session, kept for onRemote to
        // flag and pass to the callback.
        this.message = MessageBuilder.createForwardMessage(message, message.getSessionId(), message.getSessionType());

        SharedPreferences preferences = AppState.getContext().getSharedPreferences("urge_time_table", 0);
        long lastSendTime = preferences.getLong(NimKit.getAccount() + "_urge_time_key_" + message.getSessionId(), 0);
        // The key joins the account, "_urge_time_key_" and the session id. abs also treats a clock
        // set back within 30 seconds as recent, so a send 10000 ms after the last one gives code 1
        // and no request.
        if (Math.abs(System.currentTimeMillis() - lastSendTime) <= 30*1000) {
            this.callback.onResult(1);
            return;
        }
        UrgeManager.getInstance().sendUrge(message.getSessionId());
    }

    public synchronized void onRemote(Remote remote) {
        if(remote == null) return;
        try {
            // The payload must be an UrgeQueryTrans. A wrong type or null payload throws and
            // reports code 3, and so does an unsuccessful transaction.
            UrgeQueryTrans trans = (UrgeQueryTrans) remote.getPayload();
            if(trans.isSuccess()) {
                UrgeResInfo res = (UrgeResInfo) trans.getResData();
                if(callback != null) {
                    // Status 0 flags and returns the copy, status 1 reports code 2, and any other
                    // status calls nothing.
                    if(res.getStatus() == 0) {
                        UrgeMessageHelper.setReminder(message, true);
                        callback.onSuccess(message);

                        // The time is stored under the response's target uid, and send reads it
                        // back under the session id.
                        AppState.getContext().getSharedPreferences("urge_time_table", 0)
                                .edit().putLong(NimKit.getAccount() +
                                "_urge_time_key_" + res.getToUid(), System.currentTimeMillis()).commit();

                        if(message == null) return;
                        // Any earlier pending stop for this session is cancelled before the new
                        // uuid is recorded.
                        cancelPending(message.getSessionId());

                        sentUrgeUuids.put(message.getSessionId(), message.getUuid());
                        final String sessionId = message.getSessionId();
                        Runnable pending = new Runnable() {
                            @Override
                            public void run() {
                                UrgeMessageHelper.sendReminderNotification(NimKit.getAccount(), false, sessionId);
                            }
                        };
                        // The runnable is kept per session so cancelPending can remove it before
                        // it fires.
                        pendingRunnables.put(message.getSessionId(), pending);
                        //14秒后通知关闭催办
                        handler.postDelayed(pending, 14000L);
                    } else if(res.getStatus() == 1) {
                        callback.onResult(2);
                    }
                }
            } else {
                if(callback != null) {
                    callback.onResult(3);
                }
            }
        } catch (Exception e) {
            if(callback != null) {
                callback.onResult(3);
            }
        }
    }

    public interface UrgeCallback {
        void onSuccess(IMMessage message);

        void onResult(int code);
    }
}
