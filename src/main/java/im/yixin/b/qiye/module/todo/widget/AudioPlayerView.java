/*
 * Compound view that plays a task's voice recording from a local cached file and shows a play/stop
 * toggle, a progress bar and the length in seconds. setPlayer stores the task id, URL, duration
 * and expected byte size, and starts a download if the cached copy is missing or incomplete. A tap
 * on the control checks the cache again and, once the file is complete, plays it through the
 * shared MediaPlayerManager keyed by task id. At play time the view's tag is set to the task id,
 * and each callback compares it with mTaskId. A view later rebound to another task by setPlayer
 * therefore resets instead of showing the old task's progress.
 */
package im.yixin.b.qiye.module.todo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.common.download.DownloadModel;
import im.yixin.qiye.common.download.Downloader;
import im.yixin.b.qiye.common.media.audio.AudioPlayerCallback;
import im.yixin.b.qiye.common.media.audio.MediaPlayerManager;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.qiye.R;

import java.io.File;

public class AudioPlayerView extends FrameLayout {


    private CheckedTextView mControlView;

    private ProgressBar mProgressBar;

    private TextView mTimeView;

    private long mTaskId;

    private long mDuration;

    private long mSize;

    private String mAudioUrl;

    /**
     * When true, playback keeps going even after TasksManager no longer has the task.
     */
    private boolean allowTempTask;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.lay_audio_player, this);



        findViews();
        setViewListeners();

    }

    private void setViewListeners() {
        findViewById(R.id.voice_control_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback does not start when CallStartChecker refuses.
                if (!CallStartChecker.checkCanStart(false)) {
                    return;
                }
                // Records which task this playback belongs to; the callbacks below compare it with
                // mTaskId, which setPlayer may change later.
                setTag(mTaskId);
                String audioLocalPath = getLocalAudioFile();
                // If the file is not fully cached, this tap only starts or repeats the download,
                // and the user must tap again once it completes.
                if (audioLocalPath == null) {
                    return;
                }
                MediaPlayerManager.getInstance().play(String.valueOf(mTaskId), audioLocalPath, new AudioPlayerCallback() {
                    @Override
                    public void onPlayerInit(int duration) {
                        // The Long tag is unboxed, so the two ids are compared by value.
                        if (mTaskId == (Long) getTag()) {
                            mProgressBar.setMax(duration);
                        }
                    }

                    @Override
                    public void onPlayStart() {
                        if (mTaskId == (Long) getTag()) {
                            mControlView.setChecked(true);
                        } else {
                            mControlView.setChecked(false);
                        }
                        if (mAudioListener != null) {
                            mAudioListener.onPlayStart();
                        }
                    }

                    @Override
                    public void onPlayStop(int progress, int duration) {

                        if (mTaskId == (Long) getTag()) {
                            // A stop within 80 of the duration counts as finished, so the bar goes
                            // back to the start instead of sitting near the end.
                            if (progress + 80 >= duration) {
                                progress = 0;
                            }
                            mProgressBar.setProgress(progress);
                            mControlView.setChecked(false);
                        } else {
                            resetPlayer();
                        }
                    }

                    @Override
                    public void onPlaying(int progress, int duration) {

                        Long adapterTag = (Long) getTag();
                        // If the task has been deleted, playback is stopped unless temporary tasks
                        // are allowed.
                        if (!TasksManager.getInstance().isTaskExist(adapterTag) && !allowTempTask) {
                            MediaPlayerManager.getInstance().stop();
                        } else if (mTaskId == adapterTag) {
                            mControlView.setChecked(true);
                            mProgressBar.setProgress(progress);
                        } else {
                            resetPlayer();
                        }
                    }

                    @Override
                    public void onComplete(int duration) {
                        // Resets whatever the tag is, because the playback has ended.
                        resetPlayer();
                    }

                    @Override
                    public void onPlayError() {
                        if (mTaskId == (Long) getTag()) {
                            ToastUtils.showToast(AudioPlayerView.this.getContext(),
                                    AudioPlayerView.this.getContext().getString(R.string.audio_play_error));
                            mControlView.setChecked(false);
                        }
                    }
                });
            }
        });
    }

    private void resetPlayer() {
        mProgressBar.setProgress(0);
        mControlView.setChecked(false);
    }

    private void findViews() {
        mControlView = (CheckedTextView) findViewById(R.id.icon_voice);
        mProgressBar = (ProgressBar) findViewById(R.id.voice_progress_view);
        mTimeView = (TextView) findViewById(R.id.voice_time_view);
    }

    public void setPlayer(long taskId, String audioUrl, long duration, long size) {
        mTaskId = taskId;
        mAudioUrl = audioUrl;
        mDuration = duration;
        mSize = size;

        // The duration is in milliseconds and truncated to whole seconds; for example, 15500 shows
        // as 15".
        mTimeView.setText(duration / 1000 + "\"");

        // Called only to prefetch the audio, so the returned path is ignored here.
        getLocalAudioFile();
    }

    // returns the local path if the audio is fully downloaded, otherwise starts a download and returns null
    private String getLocalAudioFile() {
        // The cache path comes from a hash of the URL, so every view playing the same URL uses the
        // same file. An empty path means no download and a null result.
        String audioLocalPath = StorageManager.getFilePath(HashUtils.hash(mAudioUrl), FileType.TYPE_AUDIO);
        if (!TextUtils.isEmpty(audioLocalPath)) {
            File file = new File(audioLocalPath);
            // The file counts as complete only if its length equals mSize exactly; any other
            // length downloads again to the same path.
            if (file.exists() && file.length() == mSize) {
                return audioLocalPath;
            } else {
                Downloader.getInstance().download(new DownloadModel() {
                    @Override
                    public String getRemoteUrl() {
                        return mAudioUrl;
                    }

                    @Override
                    public String getLocalUrl() {
                        return audioLocalPath;
                    }

                    @Override
                    public long getSize() {
                        return mSize;
                    }
                }, null);
            }
        }

        return null;
    }

    /**
     * stop() is called with no task id, so it is not limited to this view's recording.
     */
    public void destroy() {
        MediaPlayerManager.getInstance().stop();
    }


    private AudioListener mAudioListener;

    public void setAudioListener(AudioListener listener) {
        mAudioListener = listener;
    }

    public void setAllowTempTask(boolean is) {
        allowTempTask = is;
    }

    /**
     * Notified on every playback start reported for this view's play request, whatever the tag
     * holds.
     */
    public interface AudioListener {

        void onPlayStart();
    }
}
