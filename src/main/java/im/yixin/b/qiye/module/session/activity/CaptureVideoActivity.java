/*
 * Records a video from the camera that Camera.open() returns into the file path passed in the
 * launch extras. The surface callbacks open the camera and start its preview once the surface
 * exists, and they release it when the surface goes. The record button switches between
 * startRecord and stopRecord. While recording, a Handler tick counts whole seconds and ends the
 * recording at MAX_SECONDS. The camera, mediaRecorder, recording and seconds fields are shared by
 * these paths. The camera must be open and unlocked before MediaRecorder takes it, and locked
 * again after the recorder is released.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * Records a video with the back camera into the file it is given. A tap on the record button
 * starts, a second tap stops and returns RESULT_OK; the recording stops by itself after
 * MAX_SECONDS. Leaving before stopping returns RESULT_CANCELED.
 */
public class CaptureVideoActivity extends TActionBarActivity implements SurfaceHolder.Callback {
    /**
     * The cap is kept twice: by the tick count and by setMaxDuration, which takes milliseconds (60
     * * 1000 = 60000).
     */
    private static final int MAX_SECONDS = 60;

    private String path;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private TextView timeText;
    private View recordButton;
    /**
     * True only between a successful MediaRecorder.start() and stopRecord; it decides what a tap
     * does and whether stop() must be called.
     */
    private boolean recording;
    /**
     * Elapsed whole seconds, reset to 0 on each start and advanced once per tick.
     */
    private int seconds;
    /**
     * Built with the activity on the main thread, so tick runs on the UI thread and may touch
     * views.
     */
    private final Handler handler = new Handler();

    /**
     * Reposts itself every 1000 ms; on the 60th run seconds reaches 60, 01:00 is shown, and the
     * recording is stopped and returned instead of reposted.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            showTime();
            if (seconds >= MAX_SECONDS) {
                stopRecord(true);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static void start(Activity activity, String path, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CaptureVideoActivity.class);
        // The same key carries the path back in the result intent.
        intent.putExtra("EXTRA_DATA_FILE_NAME", path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_video_activity);
        path = getIntent().getStringExtra("EXTRA_DATA_FILE_NAME");
        SurfaceView surfaceView = findViewById(R.id.videoView);
        surfaceHolder = surfaceView.getHolder();
        // The camera is opened from surfaceCreated, not here, because the preview needs a ready
        // surface.
        surfaceHolder.addCallback(this);
        timeText = findViewById(R.id.record_times);
        recordButton = findViewById(R.id.record_btn);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecord(true);
                } else {
                    startRecord();
                }
            }
        });
        // Shows 00:00 before anything is recorded.
        showTime();
    }

    private void showTime() {
        // Minutes and seconds from the count, e.g. 75 gives "01:15".
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * Returns at once if a camera is already held. Camera.open throws when the camera is busy and
     * returns null when there is none, and both cases end in a toast and false. A failed preview
     * setup is only printed and still returns true.
     */
    private boolean openCamera() {
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.showToast(this, R.string.connect_vedio_device_fail);
            return false;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void startRecord() {
        if (!openCamera()) {
            return;
        }
        // MediaRecorder can only use the camera after it is unlocked from this Camera object.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // Sources must be set before setProfile, and prepare() must come after the output file and
        // the profile, as MediaRecorder's state order requires.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
        mediaRecorder.setOutputFile(path);
        mediaRecorder.setMaxDuration(MAX_SECONDS * 1000);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Resets the recorder and locks the camera again; recording stays false, so the next
            // tap tries afresh.
            releaseRecorder();
            ToastUtils.showToast(this, R.string.recording_error);
            return;
        }
        recording = true;
        seconds = 0;
        showTime();
        recordButton.setSelected(true);
        // The first tick fires one second after recording starts.
        handler.postDelayed(tick, 1000);
    }

    /**
     * With done false, as from onPause, only the recorder is released, and no result is set.
     */
    private void stopRecord(boolean done) {
        // Removed first so that no tick can fire during or after the stop.
        handler.removeCallbacks(tick);
        // Starts as recording, so a call while idle returns RESULT_CANCELED.
        boolean ok = recording;
        if (recording) {
            recording = false;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was written
                ok = false;
            }
        }
        releaseRecorder();
        recordButton.setSelected(false);
        if (done) {
            // The path comes back even on cancel, so the caller can find the file either way.
            setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("EXTRA_DATA_FILE_NAME", path));
            finish();
        }
    }

    /**
     * Locking hands the camera back to this object so its preview can be stopped and the camera
     * released later.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    /**
     * Setting camera to null makes the next openCamera open it afresh.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder is stopped before the camera is released, because releaseRecorder locks the
        // camera, which must still be held.
        if (recording) {
            stopRecord(false);
        }
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both releaseCamera calls, from here and from onPause, check for null, so a second call
        // does nothing.
        releaseCamera();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
