/*
 * Records a voice message for one session and hands it back to the hosting activity as its result.
 * start() checks the microphone permission and starts an AAC recorder with this object as its
 * callback. onRecordStart then posts tickRunnable, which every 80 ms advances a tick counter,
 * passes the amplitude and countdown to the UnreadListener, and ends the recording at the
 * 59-second limit. The recorder callbacks and the public stop methods all lead to
 * finishWithMessage, which stops the ticker, sets the activity result and finishes the activity.
 */
package im.yixin.qiye.module.session.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util.AppStatusUtil;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.callback.UnreadListener;
import im.yixin.qiye.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class AudioMessageRecorder implements IAudioRecordCallback {
    private static final int MAX_RECORD_TIME = 59;
    private static final int MAX_RECORD_TIME_IN_MILLSECOND = 59000;
    /**
     * Tick interval in milliseconds; also the amount each tick adds to elapsedMillis.
     */
    private static final int RECORD_TIMER_OFFSET = 80;
    private static final int WARNING_TIME = 10;
    private static final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = 1010;
    private static final int RESULT_CODE_RECORD_COMPLETED = 1005;

    private WeakReference<Activity> activityRef;
    private UnreadListener sessionView;
    private AudioRecorder audioRecorder;
    private Handler handler;
    /**
     * Counted from ticks rather than read from a clock: each tick adds 80 however late postDelayed
     * actually runs it.
     */
    private int elapsedMillis = 0;
    private String sessionId;
    private SessionTypeEnum sessionType;
    /**
     * Holds a message recorded up to the time limit until finishRecording(true) hands it to the
     * activity.
     */
    private IMMessage pendingMessage;
    /**
     * Set only by stopRecording(true); it keeps finishWithMessage from setting the 1005 result.
     */
    private boolean cancelled;
    private boolean countdownWarned;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += RECORD_TIMER_OFFSET;
            // With a threshold of 10 remaining seconds, the first tick past it is the one reaching
            // 49040 ms (613 × 80). The reminder fires at most once per recorder because
            // countdownWarned is never reset.
            if (!countdownWarned && isNearLimit(elapsedMillis)) {
                countdownWarned = true;
                AppStatusUtil.remind(AppState.getContext().getApplicationContext());
            }
            if (audioRecorder != null) {
                int maxAmplitude = audioRecorder.getCurrentRecordMaxAmplitude();
                sessionView.setBottomOffset(maxAmplitude);
            }

            // Example: at 30000 ms the remaining time is 59 - 30 = 29 s, so the view stays
            // collapsed; at 50000 ms it is 9 s, so the view expands and shows 9.
            if (!isTimeUp(elapsedMillis)) {
                boolean warning = isWarningTime(elapsedMillis);
                sessionView.setExpanded(warning);
                if (warning) {
                    sessionView.setTopOffset(remainingSeconds(elapsedMillis));
                }
                handler.postDelayed(this, RECORD_TIMER_OFFSET);
            } else {
                // Time is up from 59000 ms (the tick at 59040). The countdown is shown as 0 and
                // the runnable is not re-posted, so ticking stops here.
                sessionView.setTopOffset(0);
                // When the recorder is no longer recording, completion goes through
                // handleEndRecord with the 59000 ms maximum instead.
                if (audioRecorder.isRecording()) {
                    audioRecorder.completeRecord(false);
                } else {
                    audioRecorder.handleEndRecord(true, MAX_RECORD_TIME_IN_MILLSECOND);
                }
            }
        }
    };

    public AudioMessageRecorder(
            Activity activity, UnreadListener sessionListener,
            String sessionId, SessionTypeEnum sessionType) {
        this.activityRef = new WeakReference<>(activity);
        this.sessionView = sessionListener;
        // Bound to the activity's main looper, so tickRunnable and its view updates run on the UI
        // thread.
        this.handler = new Handler(activity.getMainLooper());
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    private boolean isTimeUp(int elapsedMillis) {
        // Integer division gives whole seconds: at 58999 ms the result is 59 - 58 = 1, so time is
        // up only from 59000 ms on.
        return (MAX_RECORD_TIME - elapsedMillis / 1000) <= 0;
    }

    private boolean isWarningTime(int elapsedMillis) {
        return remainingSeconds(elapsedMillis) <= WARNING_TIME;
    }

    private int remainingSeconds(int elapsedMillis) {
        return MAX_RECORD_TIME - elapsedMillis / 1000;
    }

    private boolean isNearLimit(int elapsedMillis) {
        return isWarningTime(elapsedMillis);
    }

    public void start() {
        // When the double-click tip flag is set, this call only resets the view and clears the
        // flag; recording starts on a later call.
        if (AccountPrefs.isDoubleClickAudioRecordTip()) {
            sessionView.reset();
            AccountPrefs.setDoubleClickAudioRecordTip(false);
        } else {
            Activity mainActivity = getActivity();
            if (checkRecordPermission(mainActivity)) {
                // A new recorder is created on each permitted start, using the same 59 that limits
                // the ticker.
                audioRecorder = new AudioRecorder(mainActivity, RecordType.AAC, MAX_RECORD_TIME, this);
                audioRecorder.startRecord();
            }
        }
    }

    private void showErrorAndFinish(int messageRes) {
        ToastUtils.showToast(AppState.getContext().getApplicationContext(), messageRes);
        finishWithMessage(null);
    }

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    private boolean checkRecordPermission(Activity activity) {
        if (activity != null) {
            // Any status other than PERMISSION_DENIED counts as granted.
            boolean permissionGranted = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED;
            if (permissionGranted) {
                return true;
            }
            // Without permission, a request is made with code 1010 and false is returned, so
            // start() does nothing more and has to be called again after the user answers.
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO_PERMISSION);
            return false;
        }
        return false;
    }

    /**
     * A non-null message gives RESULT_OK with the message under the "message" extra. A null
     * message without a cancel gives code 1005, and a null message after a cancel sets no result.
     * Nothing is set or finished if the activity is gone or already finishing.
     */
    private void finishWithMessage(IMMessage message) {
        elapsedMillis = 0;
        if (handler != null) {
            // Removing every callback and dropping the handler stops the ticker and keeps a later
            // onRecordStart from posting it again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        Activity activity;
        if (activityRef != null && (activity = activityRef.get()) != null && !activity.isFinishing()) {
            if (message != null) {
                Intent data = new Intent();
                data.putExtra("message", message);
                activity.setResult(Activity.RESULT_OK, data);
            } else if (!cancelled) {
                activity.setResult(RESULT_CODE_RECORD_COMPLETED, null);
            }
            activity.finish();
        }
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        if (handler != null) {
            handler.post(tickRunnable);
        }
    }

    @Override
    public void onRecordSuccess(File audioFile, long duration, RecordType recordType) {
        // Recordings shorter than one second are discarded with a toast, and the activity finishes
        // without a message.
        if (duration < 1000) {
            ToastUtils.showToast(AppState.getContext().getApplicationContext(), R.string.audio_time_too_short);
            finishWithMessage(null);
        } else {
            IMMessage message = MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, duration, "audio");
            // If the ticker already reached the limit, the view gets 59 and the message waits in
            // pendingMessage instead of finishing; finishRecording(true) delivers it later.
            if (isTimeUp(elapsedMillis)) {
                sessionView.setUnreadCount(MAX_RECORD_TIME);
                pendingMessage = message;
            } else {
                finishWithMessage(message);
            }
        }
    }

    @Override
    public void onRecordFail() {
        showErrorAndFinish(R.string.recording_error);
    }

    @Override
    public void onRecordCancel() {
        finishWithMessage(null);
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
    }

    /**
     * With isCancel true this delivers pendingMessage, which is null unless a limit-length
     * recording was kept. Otherwise it asks the recorder to complete, and the outcome arrives
     * through the callbacks.
     */
    public void finishRecording(boolean isCancel) {
        if (isCancel) {
            finishWithMessage(pendingMessage);
        } else {
            if (audioRecorder != null) {
                audioRecorder.completeRecord(false);
            }
        }
    }

    /**
     * Without a recorder the activity always finishes. With one, it finishes here only on cancel;
     * otherwise the completion callback finishes it.
     */
    public void stopRecording(boolean isCancel) {
        if (isCancel) {
            cancelled = true;
        }
        if (audioRecorder != null) {
            if (audioRecorder.isRecording()) {
                audioRecorder.completeRecord(true);
            }
            if (isCancel) {
                finishWithMessage(null);
            }
        } else {
            finishWithMessage(null);
        }
    }

    public void stopIfRecordedEnough() {
        // Completes only after more than one tick (over 80 ms) has been counted.
        if (audioRecorder != null && audioRecorder.isRecording() && this.elapsedMillis > RECORD_TIMER_OFFSET) {
            audioRecorder.completeRecord(true);
        }
    }

    public void cancelIfRecording() {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            // Delegates to finishRecording(false), so the recorder is asked to complete rather
            // than the activity finishing directly.
            finishRecording(false);
        }
    }
}
