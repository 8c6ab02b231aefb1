// Local stand-in for the IM SDK (AudioRecorder): records AAC audio through android.media.MediaRecorder into the SDK's folder.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.nimlib.sdk.NIMClient;

import java.io.File;
import java.util.UUID;

public class AudioRecorder {

    private final Context context;
    private final RecordType recordType;
    private final int maxDurationSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;

    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (isRecording()) {
                callback.onRecordReachedMaxTime(maxDurationSeconds);
                handleEndRecord(true, maxDurationSeconds * 1000);
            }
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxDurationSeconds, IAudioRecordCallback callback) {
        this.context = context.getApplicationContext();
        this.recordType = recordType;
        this.maxDurationSeconds = maxDurationSeconds;
        this.callback = callback;
    }

    public void startRecord() {
        if (isRecording()) {
            return;
        }
        callback.onRecordReady();
        File dir = new File(NIMClient.getSdkStorageDirPath(), "audio");
        dir.mkdirs();
        audioFile = new File(dir, UUID.randomUUID().toString() + recordType.getFileSuffix());
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            // This stub always records AAC in an ADTS stream, and recordType only picks the file
            // suffix; the SDK's RecordType also offers AMR.
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(audioFile.getPath());
            r.prepare();
            audioFile.createNewFile(); // the device's recorder opens its output at prepare
            r.start();
        } catch (Exception e) {
            r.release();
            audioFile.delete();
            audioFile = null;
            callback.onRecordFail();
            return;
        }
        recorder = r;
        startTime = SystemClock.elapsedRealtime();
        callback.onRecordStart(audioFile, recordType);
        if (maxDurationSeconds > 0) {
            handler.postDelayed(maxTimeReached, maxDurationSeconds * 1000L);
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public int getCurrentRecordMaxAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    /** Ends the recording: cancel drops the file, otherwise the file is handed over with its length. */
    public void completeRecord(boolean cancel) {
        if (!isRecording()) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (!stop()) {
            callback.onRecordFail();
        } else if (cancel) {
            audioFile.delete();
            callback.onRecordCancel();
        } else {
            callback.onRecordSuccess(audioFile, duration, recordType);
        }
    }

    /** Ends the recording with the given length in ms; a failed end drops the file. */
    public void handleEndRecord(boolean isSuccess, int duration) {
        if (!isRecording()) {
            return;
        }
        if (stop() && isSuccess) {
            callback.onRecordSuccess(audioFile, duration, recordType);
        } else {
            audioFile.delete();
            callback.onRecordFail();
        }
    }

    private boolean stop() {
        handler.removeCallbacks(maxTimeReached);
        MediaRecorder r = recorder;
        recorder = null;
        boolean ok = true;
        try {
            r.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        r.release();
        return ok && audioFile.exists();
    }
}
