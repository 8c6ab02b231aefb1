/*
 * Keeps one process-wide state for an incoming urge: a countdown, a ringtone played through a
 * SoundPool, and per-session records mirrored in a database table. init must run first to load the
 * sound and fill the record map from the table. urge posts a delayed ring unless suppressed, fills
 * the urging fields, writes a record and starts a timer whose ticks broadcast remote 3027 with the
 * session id. stopUrge is reached from the timer's finish or from dismissUrge. It clears those
 * fields, cancels the timer and the pending ring, and broadcasts 3030. Several public fields are
 * read and written directly.
 */
package im.yixin.b.qiye.module.session.urge;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.UrgeTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UrgeManager {
    /**
     * Created eagerly; all callers share the fields below.
     */
    private static UrgeManager instance = new UrgeManager();

    /**
     * Session being urged. Non-empty text counts as an active urge for hasActiveUrge.
     */
    public String urgingSessionId;
    public long urgeStartTime;
    public IMMessage urgeMessage;
    /**
     * Milliseconds left in the current urge, overwritten on each countdown tick and reset to 0 on
     * stop.
     */
    public long remainingMillis;
    private CountDownTimer countDownTimer;
    private SoundPool soundPool;
    private int soundId;
    /**
     * Stream returned by the last play call; stopSound acts only when it is positive.
     */
    private int streamId;
    public boolean muted = false;
    public int playCount = 0;
    public AtomicBoolean urgeActive = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so the delayed ring runs on the UI thread whichever thread
     * schedules it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Maps a session id to its record, one per session; a newer urge for the same session replaces
     * the old entry.
     */
    private Map<String, UrgeRecord> urgeRecords = new HashMap<>();

    private UrgeManager() {
    }

    public static UrgeManager getInstance() {
        return instance;
    }

    public void init() {
        //加载铃声
        try {
            // The builder is used from Lollipop on, and older devices use the constructor on the
            // music stream; both allow 10 streams. A failure is only printed, so the records still
            // load below.
            if (VersionUtils.isAtLeast(Build.VERSION_CODES.LOLLIPOP))
                soundPool = new SoundPool.Builder().setMaxStreams(10).build();
            else soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(AppState.getContext()
                    .getApplicationContext(), R.raw.urge_tips, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing first keeps repeated init calls from holding sessions already removed from the
        // table.
        clearRecords();
        List<UrgeRecord> list = UrgeTableHelper.getUrgeList();
        for(UrgeRecord record : list) {
            urgeRecords.put(record.getSessionId(), record);
        }
    }

    public void clearRecords() {
        urgeRecords.clear();
    }

    private synchronized void startUrge(IMMessage message) {
        urgingSessionId = message.getSessionId();
        urgeStartTime = message.getTime();
        this.urgeMessage = message;
        urgeStartTime = message.getTime();
        playCount = 0;
        // Seeded so readers see a value before the timer's first tick overwrites it.
        remainingMillis = 12000;
        urgeActive.set(true);

        // The record and table row are written before the countdown starts. They outlive an urge
        // that ends without notify, so hasUrgeRecord still reports the session.
        UrgeRecord ur = UrgeRecord.create(urgingSessionId, urgeStartTime, urgeMessage.getUuid());
        urgeRecords.put(urgingSessionId, ur);
        UrgeTableHelper.insert(ur);

        startCountdown();
    }

    private void startCountdown() {
        // Cancels any running timer so only one countdown drives remainingMillis and the 3027
        // broadcasts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(13000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getInstance().remainingMillis = millisUntilFinished;
                RemoteUtils.sendRemoteWithData(3000, 3027, UrgeManager.this.urgingSessionId);
            }

            @Override
            public void onFinish() {
                // A natural finish stops with notify false, so the session's record and table row
                // stay.
                stopUrge(false);
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    public void playSound() {
        // Returns without playing on silent mode, on ring disabled in the notification config, on
        // no loaded sound, or when muted. stopSound runs before the last two checks, so a previous
        // stream is cut off even when nothing new plays.
        if (VersionUtils.isSilentMode()) {
            return;
        }

        //先判断下是否被免打扰
        if (!NotificationPrefs.loadConfig().ring) {
            return;
        }

        stopSound();
        if (soundId < 0) {
            return;
        }

        //最后判断是否已播过
        if (muted) {
            return;
        }

        // Plays once at near-full volume, with no loop and at normal rate, then counts the play.
        streamId = soundPool.play(soundId, 0.99f, 0.99f, 1, 0, 1);
        ++playCount;
    }

    public void stopSound() {
        if (streamId > 0) {
            soundPool.stop(streamId);
        }
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playSound();
        }
    };

    public void ringIfAllowed(String sessionId) {
        if (isSuppressed(sessionId)) {
            return;
        }
        // The ring waits 2 seconds. stopUrge removes this runnable, so a dismissal inside that
        // window cancels the sound.
        handler.postDelayed(playRunnable, 2000);
    }

    public synchronized boolean isSuppressed(String sessionId) {
        // Suppressed when any of four switches is off: the urge preference, the notify toggle,
        // multi-device push, or per-session notification from FriendService. An empty session id
        // skips the per-session check, and that check then counts as allowed.
        boolean multiNormal = FNPreferences.URGE.getBoolean(true);
        boolean multiSystem = FNPreferences.NOTIFY_TOGGLE.getBoolean(true);
        boolean multiPush = NotificationConfigHelper.isMultiplyPushOpen();

        boolean notMute = true;
        if (!TextUtils.isEmpty(sessionId)) {
            notMute = NIMClient.getService(FriendService.class).isNeedMessageNotify(sessionId);
        }
        return !notMute || !multiNormal || !multiSystem || !multiPush;
    }

    public synchronized void urge(IMMessage message) {
        // The ring is scheduled first but plays 2 seconds later, after startUrge has set the
        // state. The 3026 broadcast then names the session.
        ringIfAllowed(message.getSessionId());
        startUrge(message);
        RemoteUtils.sendRemoteWithData(3000, 3026, message.getSessionId());
    }

    public void handleRemote(Remote remote) {
        switch (remote.getAction()) {
            // Both the start and stop broadcasts carry the session id and cancel any pending stop
            // notification in UrgeSender for it.
            case 3026:
                if (remote.getPayload() != null && remote.getPayload() instanceof String) {
                    UrgeSender.cancelPending((String) remote.getPayload());
                }
                break;
            case 3030:
                if (remote.getPayload() != null && remote.getPayload() instanceof String) {
                    UrgeSender.cancelPending((String) remote.getPayload());
                }
                break;
        }
    }

    public synchronized boolean hasActiveUrge() {
        return !TextUtils.isEmpty(urgingSessionId);
    }

    public boolean dismissUrge(String sessionId, boolean notify) {
        // Stops only when the given session is the one being urged. For any other session it drops
        // that session's record and table row and returns false.
        if (getInstance().hasActiveUrge() &&
                TextUtils.equals(getInstance().urgingSessionId, sessionId)) {

            String urgingId;
            urgingId = getInstance().urgingSessionId;

            // With true, stopUrge also removes the record and row. With notify set, the peer and
            // one's own account each get a notification with show true, and the second carries the
            // urged session id.
            getInstance().stopUrge(true);
            //发送结束信号
            if (notify) {
                UrgeMessageHelper.sendReminderNotification(sessionId, true, null);
                UrgeMessageHelper.sendReminderNotification(NimKit.getAccount(), true, urgingId);
            }
            return true;
        } else {
            urgeRecords.remove(sessionId);
            UrgeTableHelper.delete(sessionId);
        }
        return false;
    }

    public synchronized void stopUrge(boolean notify) {
        stopSound();

        if (notify) {
            urgeRecords.remove(urgingSessionId);
            UrgeTableHelper.delete(urgingSessionId);
        }

        //悲观处理，先做0和null赋值
        String sid = urgingSessionId;
        urgingSessionId = null;
        urgeStartTime = -1;
        urgeMessage = null;
        urgeStartTime = 0;
        playCount = 0;
        remainingMillis = 0;
        urgeActive.set(false);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        handler.removeCallbacks(playRunnable);

        RemoteUtils.sendRemoteWithData(3000,
                3030, sid);
    }

    public boolean sendUrge(String sessionId) {
        boolean success = false;

        if (!TextUtils.isEmpty(sessionId)) {
            // The session id must parse as a long. A parse failure or a request exception gives
            // false, while true only means the call returned.
            try {
                FNHttpClient.startUrge(Long.parseLong(sessionId));
                success = true;
            } catch (Exception e) {
            }
        }

        return success;
    }

    public boolean hasUrgeRecord(String sessionId) {
        // Checks only the in-memory map, which mirrors the table after init.
        if (TextUtils.isEmpty(sessionId)) return false;
        return urgeRecords.get(sessionId) != null;
    }
}
