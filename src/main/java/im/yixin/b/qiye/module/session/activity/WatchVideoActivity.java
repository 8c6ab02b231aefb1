/*
 * Plays the video attached to a chat message. The message comes from the launch intent; if no
 * local file exists, the attachment is downloaded through the NIM message service, straight away
 * on Wi‑Fi and otherwise after a confirm dialog. Playback needs two things: a local path, recorded
 * in onDownloadSuccess, and a live surface, reported by surfaceCreated. Whichever arrives second
 * leads to preparePlayer. A new MediaPlayer is built in onResume and released in onPause, so after
 * a resume a downloaded video is loaded again and plays from the start. Three SDK observers,
 * registered in onCreate and removed in onDestroy, feed download status, download progress and
 * revocation back into the screen, while a Handler polls the player each second for the seek bar
 * and time text.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import im.yixin.b.qiye.application.FNActivity;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.DownloadProgressView;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.File;

/**
 * Implements SurfaceHolder.Callback so surfaceCreated and surfaceDestroyed can track whether the
 * SurfaceView can take video output; that flag gates every call that binds the player to the
 * display.
 */
public class WatchVideoActivity extends FNActivity implements SurfaceHolder.Callback {

    // 视频文件路径
    protected String videoPath;
    // model
    private IMMessage message;
    //play
    private MediaPlayer mediaPlayer;
    private SurfaceView videoView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set only by surfaceCreated and cleared by surfaceDestroyed; preparePlayer refuses to bind
     * the display while it is false, and onResume and onDownloadSuccess defer loading until it
     * turns true.
     */
    private boolean surfaceReady = false;
    private ActionBar actionBar;
    // Duration
    protected long durationMs = 0;
    // 播放状态：1 播放中，2 未开始，3 暂停
    private int playState = 2;
    /**
     * Centre overlay icon, shown when playback is paused or finished and hidden when it starts or
     * is being prepared.
     */
    private View playIcon;
    // Handler
    private Handler handler = new Handler(Looper.myLooper());
    // 进度条
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // The loop keeps itself going: updateProgress reposts this runnable only while the
            // player is playing, so pausing, finishing or releasing the player ends the loop
            // without extra bookkeeping.
            updateProgress(true);
        }
    };
    // data status
    private boolean downloading;
    /**
     * Last download fraction pushed to the progress view, from 0 to 1; progressObserver compares
     * new events against it to throttle redraws.
     */
    private float downloadProgress;
    /**
     * Non-null only while a download started here is in flight; cancelDownload aborts it, and both
     * download outcomes clear it.
     */
    private AbortableFuture downloadFuture;
    private View expiredText;
    private DownloadProgressView downloadProgressView;

    // controller panel
    private View controllerPanel; // 播放控制条(判断video是否被下载)
    private TextView totalTimeText; // 视频总时长
    private TextView currentTimeText; // 视频已播放时长
    private SeekBar seekBar; // 进度条
    private ImageView playButton; // 播放按钮
    private ImageView thumbView; // 视频封面

    /**
     * 启动播放器
     */
    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        // The message travels as a Serializable extra under "EXTRA_DATA"; initMessage reads the
        // same key back with getSerializableExtra, so the two must stay in step.
        intent.putExtra("EXTRA_DATA", message);
        intent.setClass(context, WatchVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_watch_video_activity);
        // Keeps the display awake for as long as this window is shown, so long videos are not cut
        // off by the screen timeout.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        installToolbar(R.drawable.play_video_exit_btn);
        // Order matters: the message must be read before initDuration inspects its attachment,
        // views must be found before the time texts are written, and observers are registered
        // before checkDownloadState can start a download, so no status event is missed.
        initMessage();
        initViews();
        initDuration();
        observeMessages(true);

        // check video file
        checkDownloadState();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // Only a remote with what 20000, action 20003 and an IMMessage payload is acted on, and
        // only while MessageFragment.visible is false; every other remote is ignored here.
        switch (remote.getWhat()) {
            case 20000:
                if (remote.getAction() == 20003 && remote.getPayload() instanceof IMMessage) {
                    if (!MessageFragment.visible) {
                        IMMessageHelper.sendMessage2((IMMessage) remote.getPayload(), false);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause released the previous player, so each resume needs a new one. If the surface
        // already exists the video is loaded now; otherwise surfaceCreated will call
        // loadVideoIfReady once it appears.
        mediaPlayer = new MediaPlayer();
        if (surfaceReady) {
            loadVideoIfReady();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause frees the decoder while the screen is hidden; releasePlayer also
        // brings the action bar back.
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        // Aborts any download still in flight before the screen closes, so a download is not left
        // running with no screen to show it.
        cancelDownload();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing false removes the same three observers added in onCreate; pending progress ticks
        // are dropped so the runnable does not run after the activity is gone.
        observeMessages(false);
        handler.removeCallbacks(progressRunnable);
    }

    private void initMessage(){
        // Reads back the extra written by start; a missing message closes the screen.
        message = (IMMessage) getIntent().getSerializableExtra("EXTRA_DATA");
        if (message == null) {
            finish();
        }
    }

    private void initViews(){
        // video display
        playIcon = findViewById(R.id.videoIcon);
        playButton = (ImageView) findViewById(R.id.video_controller_btn);
        videoView = (SurfaceView) findViewById(R.id.videoView);
        surfaceHolder = videoView.getHolder();
        // Push-buffer type for a surface fed directly by MediaPlayer.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        actionBar = this.getSupportActionBar();
        // data status
        expiredText = findViewById(R.id.file_exipred_text);
        downloadProgressView = (DownloadProgressView) findViewById(R.id.download_progress);
        // controller bar
        controllerPanel = findViewById(R.id.controller_panel);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        seekBar = (SeekBar) findViewById(R.id.controller_seekbar);
        thumbView = (ImageView) findViewById(R.id.video_thumb);
    }

    /**
     * Letterboxes the SurfaceView so the video keeps its aspect ratio and is centred. Example: a
     * 1280x720 video on a 1080x1920 screen has video ratio 1.78 above screen ratio 0.56, so the
     * else branch gives width 1080, height 1080*720/1280 = 607, and top and bottom margins of
     * (1920-607)/2 = 656.
     */
    private void adjustVideoSize() {
        if (mediaPlayer == null) {
            return;
        }
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        // The player reports 0 for width and height until the video size is known, or when there
        // is no video track; in that case the current layout is kept.
        if (width > 0 && height > 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            int sw = screenWidth;
            int sh = screenHeight;
            int videoWidth = 0;
            int videoHeight = 0;
            float videoRatio = (float) width / height;
            float screenRatio = (float) sw / sh;

            RelativeLayout.LayoutParams params = null;
            // A screen wider than the video fills the height instead: a 720x1280 video on a
            // 1920x1080 screen gets height 1080, width 1080*720/1280 = 607, and side margins of
            // (1920-607)/2 = 656.
            if (screenRatio > videoRatio) {
                videoHeight = sh;
                // Multiplying before dividing keeps integer precision; dividing first would
                // truncate width/height toward zero.
                videoWidth = sh * width / height;
                params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                int margin = (sw - videoWidth) / 2;
                params.setMargins(margin, 0, margin, 0);
                videoView.setLayoutParams(params);
            } else {
                videoWidth = sw;
                videoHeight = sw * height / width;
                params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                int margin = (sh - videoHeight) / 2;
                params.setMargins(0, margin, 0, margin);
                videoView.setLayoutParams(params);
            }
        }
    }

    /**
     * Stops only a playing player, then resets and releases it. Setting the field to null makes
     * every later null check in the play and seek paths skip the player until onResume builds a
     * new one.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            actionBar.show();
        }
    }

    /**
     * 暂停播放
     */
    protected void pausePlayback() {
        // The icons switch to the paused look even when nothing is playing, but playState moves to
        // 3 only when a running player was actually paused.
        playIcon.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.controller_play_btn);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressRunnable);
            playState = 3;// 设为暂停播放
        }
    }

    /**
     * 开始播放
     */
    protected void startPlayback() {
        // Resumes a paused or completed player; the first progress tick is scheduled 100 ms later
        // and then repeats each second through updateProgress.
        playIcon.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.controller_play_pause_btn);
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            playState = 1;// 设为播放中
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * 准备播放
     */
    protected void preparePlayer() {
        // Sets up a full load of videoPath. A playing player is stopped first and keeps its
        // display; an idle one is bound to the surface, which must exist. prepareAsync returns at
        // once, and playback begins in the onPrepared listener, not here.
        playIcon.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.controller_play_pause_btn);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            } else {
                if (!surfaceReady) {
                    ToastUtils.showToast(this, R.string.look_video_fail_try_again);
                    return;
                }
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // MediaPlayer accepts setDataSource only in its idle state, which reset guarantees
            // whether the player was stopped, completed or fresh.
            mediaPlayer.reset();

            // A bad or unreadable path fails here, before any listener is set, and leaves the
            // player idle with a toast.
            try {
                mediaPlayer.setDataSource(videoPath);
            } catch (Exception e) {
                ToastUtils.showToast(this, R.string.look_video_fail_try_again);
                e.printStackTrace();
                return;
            }
            // Listeners must be attached before prepareAsync, or a fast preparation could finish
            // before the onPrepared callback exists.
            setPlayerListeners();
            mediaPlayer.prepareAsync();
        }
    }

    private void setPlayerListeners(){

        // 设置MediaPlayer回调函数：用户配置播放结束监听器
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Puts playState back to 2, so the next tap goes through preparePlayer and a full
            // reload. The rewind to 0 lets a seek-bar drag restart the completed player in place.
            public void onCompletion(MediaPlayer mp) {
                playIcon.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.controller_play_btn);
                playState = 2;
                currentTimeText.setText("00:00");
                seekBar.setProgress(0);
                handler.removeCallbacks(progressRunnable);
                mp.seekTo(0);
            }
        });
        // 设置MediaPlayer回调函数：播放出错时交给系统播放器
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // On any player error, the file is handed to an external viewer and this screen
            // closes. Returning true marks the error as handled, so OnCompletion is not called. If
            // no app can open it, a failure toast is shown and this screen stays open.
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse("file://" + videoPath), "video/3gp");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    ToastUtils.showToast(WatchVideoActivity.this, R.string.look_video_fail_try_again);
                    e.printStackTrace();
                }
                return true;
            }
        });
        // 设置MediaPlayer回调函数：MediaPlayer准备完成
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // playState is not set here; it becomes 1 on the first updateProgress tick 100 ms
                // later, because updateProgress marks the state as playing whenever the player is
                // running.
                mediaPlayer.start();
                // Only after preparation does the player know the video's width and height, so
                // this is the first point where resizing can work.
                adjustVideoSize();
                // The cover image stays on top for half a second after start, then is hidden.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            thumbView.setVisibility(View.GONE);
                    }
                }, 500);
                handler.postDelayed(progressRunnable, 100);
            }
        });
    }

    private void initDuration() {
        // A message whose attachment is not a VideoAttachment2 cannot be shown here, so the screen
        // closes.
        if (!(message.getAttachment() instanceof VideoAttachment2)) {
            finish();
            return;
        }

        VideoAttachment2 attachment = (VideoAttachment2) message.getAttachment();
        long duration = attachment.getDuration();
        // A negative duration leaves the total-time text as laid out; the current time always
        // starts at 00:00.
        if (duration >= 0) {
            durationMs = DateUtils.toRoundedSeconds(duration);
            totalTimeText.setText(DateUtils.formatMinuteSecond(duration));
        }
        currentTimeText.setText("00:00");
    }

    private void observeMessages(boolean register) {
        // The same method both adds and removes all three observers, so onCreate's true and
        // onDestroy's false must stay paired.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, register);
    }

    /**
     * fromHandler true moves the seek bar as well as the time text; the seek handler passes false
     * so the bar stays where the user dropped it. Example: position 30000 ms of 120000 gives
     * progress round(0.25*100) = 25 and time text from round(30000/1000) = 30 seconds.
     */
    private void updateProgress(boolean fromHandler) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playState = 1;// 设为播放中
            // Position 0 is skipped, so the texts keep their last value until the player has
            // advanced.
            if (mediaPlayer.getCurrentPosition() != 0 && mediaPlayer.getDuration() > 0) {
                if (fromHandler) {
                    int progress = Math.round(((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()) * 100);
                    seekBar.setProgress(progress);
                }
                currentTimeText.setText(DateUtils.formatDurationMinSec(Math.round(mediaPlayer.getCurrentPosition() / (float) 1000)));
            }
            // Reposting only while playing is what ends the loop once playback stops.
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    private void updateDownloadProgress(String displayName, long currSize, long totalSize) {
        // The division is done in double and then narrowed, so 5 MB of 20 MB gives 0.25. The view
        // update is posted to the UI thread whichever thread calls this.
        final float progress = (float) (currSize / (double) totalSize);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadProgressView.setProgress(progress);
            }
        });
    }


    /**
     * ************************* 消息状态变化监听 **************************
     */

    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            // Events for other messages, or events arriving while the activity is finishing or
            // destroyed, are ignored.
            if (!msg.isTheSame(message) || isDestroyedCompatible() || isFinishing()) {
                return;
            }

            // transferred alone is not enough; isVideoDownloaded must also accept the message
            // before playback is set up. Other statuses are ignored.
            if (msg.getAttachStatus() == AttachStatusEnum.transferred && isVideoDownloaded(msg)) {
                onDownloadSuccess(msg);
            } else if (msg.getAttachStatus() == AttachStatusEnum.fail) {
                onDownloadFailed();
            }
        }
    };

    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Progress events for every transfer arrive here, so they are matched to this message
            // by uuid.
            if (message == null || !TextUtils.equals(progress.getUuid(), message.getUuid())) {
                return;
            }
            long total = progress.getTotal();
            // A zero total would make the fraction a division by zero, so such events are dropped.
            if (total == 0) {
                return;
            }

            long transferred = progress.getTransferred();
            float fraction = (float) transferred / total;
            // The fraction is clamped to 1, so an event with transferred above total never shows
            // more than full.
            if (fraction > 1.0) {
                transferred = total;
                fraction = 1.0f;
            }
            // Redraws when the fraction has grown by at least 0.1 since the last shown value, on
            // any event while nothing has been shown yet, or once on reaching 1.0. Example: shown
            // 0.3, then 0.35 is skipped, 0.41 is drawn, and 1.0 is drawn even if only 0.05 above
            // the last value.
            if (fraction - downloadProgress >= 0.1) {
                downloadProgress = fraction;
                updateDownloadProgress(getString(R.string.download_video), transferred, total);
            } else if (downloadProgress == 0) {
                downloadProgress = fraction;
                updateDownloadProgress(getString(R.string.download_video), transferred, total);
            } else if (fraction == 1.0 && downloadProgress != 1.0) {
                downloadProgress = fraction;
                updateDownloadProgress(getString(R.string.download_video), transferred, total);
            }
        }
    };

    private Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            if (notification == null || notification.getMessage() == null || message == null) {
                return;
            }

            // Only the revocation of the message on this screen matters; playback is paused and a
            // dialog is shown whose button finishes the activity.
            if (notification.getMessage().isTheSame(message)) {
                pausePlayback();

                ConfirmDialog.showConfirm(getContext(), R.string.revoke, R.string.revoke_msg_tips,
                        R.string.i_know, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                               finish();
                            }
                        });
            }
        }
    };

    //***********************video 下载&保存****************************************
    private boolean isVideoDownloaded(IMMessage msg) {
        // True when a file exists at the attachment path (checked first for messages sent by the
        // current account, then for any non-empty path), or, without checking the disk, when the
        // SDK reports transferred and a path is set.
        if (!(msg.getAttachment() instanceof VideoAttachment2)) {
            return false;
        }

        VideoAttachment2 attachment = (VideoAttachment2) msg.getAttachment();
        if (TextUtils.equals(msg.getFromAccount(), NimKit.getAccount()) && FileUtil.isFileExists(attachment.getPath())) {
            return true;
        }

        if (!TextUtils.isEmpty(attachment.getPath()) && FileUtil.isFileExists(attachment.getPath())) {
            return true;
        }
        return msg.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(attachment.getPath());
    }

    /**
     * 判断视频是否下载
     */
    private void checkDownloadState() {
        // Three outcomes. An expired file keeps the controls hidden and downloads nothing. A
        // missing file is downloaded at once on Wi‑Fi, or after confirmation otherwise, and
        // cancelling closes the screen. A present file just shows the controls; playback itself is
        // triggered by onResume or surfaceCreated through loadVideoIfReady.
        if (FileUtil.isFileDownloadTimeout(message)) {
            controllerPanel.setVisibility(View.INVISIBLE);
        }
        // 视频未下载
       else if (!isVideoDownloaded(message)) {
            if (NetworkUtils2.isWifiConnected(this)) {
                downloadVideo();
            } else {
                ConfirmDialog.showConfirm(this, AppState.getStringRes(R.string.auto_gen_stringid270),
                        AppState.getStringRes(R.string.auto_gen_stringid271),
                        AppState.getStringRes(R.string.confirm_download), AppState.getStringRes(R.string.cancel), false, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                downloadVideo();
                            }

                            @Override
                            public void doCancelAction() {
                                finish();
                            }
                        }).show();
            }
        } else {
            // 已经下载，显示控制条
            downloadProgressView.setVisibility(View.GONE);
            controllerPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下载视频
     */
    protected void downloadVideo() {
        // The progress view is shown at 0 before the request starts.
        showDownloading(message);
        if (message.getAttachment() instanceof VideoAttachment2) {
            VideoAttachment2 attachment = (VideoAttachment2) message.getAttachment();
            // Clearing the path makes isVideoDownloaded(message) false while the download runs, so
            // loadVideoIfReady from onResume or surfaceCreated does not start playback meanwhile;
            // the cover is shown in its place.
            attachment.setPath(null);
            thumbView.setVisibility(View.VISIBLE);
            Glide.with(this).load(attachment.getCoverUrl()).into(thumbView);
        }

        // The returned future is kept so cancelDownload can abort it; completion arrives through
        // messageStatusObserver, not through this call.
        downloadFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        downloading = true;
        controllerPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载视频
     */
    private void loadVideoIfReady() {
        // Called from onResume and surfaceCreated; does nothing until a file is available.
        if (isVideoDownloaded(message)) {
            onDownloadSuccess(message);
        }
    }

    /**
     * 3 resumes in place, 1 pauses, and 2 (never started, or finished) goes through a full
     * preparePlayer reload.
     */
    private void togglePlayState() {
        if (playState == 3) {
            startPlayback();
        } else if (playState == 1) {
            pausePlayback();
        } else if (playState == 2) {
            preparePlayer();
        }
    }

    /**
     * 下载成功
     */
    private void onDownloadSuccess(IMMessage msg) {
        // Both callers reach here only after isVideoDownloaded returned true, which requires a
        // VideoAttachment2, so the cast below holds.
        downloadFuture = null;
        downloadProgressView.setVisibility(View.GONE);
        controllerPanel.setVisibility(View.VISIBLE);
        VideoAttachment2 attachment = (VideoAttachment2) msg.getAttachment();
        videoPath = attachment.getPath();

        // 控件事件回调
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayState();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayState();
            }
        });
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showOptionsMenu();
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping the loop while the thumb is dragged keeps the ticks from moving the bar
                // under the finger.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer == null) {
                    return;
                }

                if(mediaPlayer.getDuration() > 0) {
                    handler.removeCallbacks(progressRunnable);
                    // The bar runs 0 to 100, so progress 25 on a 120000 ms video seeks to
                    // round(0.25*120000) = 30000 ms.
                    int time = Math.round(((float) seekBar.getProgress() / 100) * mediaPlayer.getDuration());
                    mediaPlayer.seekTo(time);
                    // After the seek, a paused or finished video resumes from the chosen position,
                    // then the time text is refreshed without touching the bar.
                    if (playState == 3) {
                        startPlayback();
                    } else if (playState == 2) {
                        startPlayback();
                    }
                    updateProgress(false);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            }
        });

        // Without a surface, preparation waits for surfaceCreated, which comes back here through
        // loadVideoIfReady.
        if(surfaceReady) {
            preparePlayer();
        }
    }

    /**
     * 长按视频弹出菜单
     */
    protected void showOptionsMenu() {
        // Long-press menu with two actions: forward to a contact and save to the device.
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.addItem(R.string.menu_share_to_contact, new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                forwardVideo();
            }
        });
        dialog.addItem(R.string.save_to_device, new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                saveVideo();
            }
        });
        dialog.show();
    }

    /**
     * 转发视频
     */
    public void forwardVideo() {
        // Forwarding needs a transferred attachment whose file still exists on disk. An expired
        // file shows a simple dialog instead; otherwise the share selector opens with request code
        // 1000, which onActivityResult handles.
        if(message != null && message.getAttachStatus() == AttachStatusEnum.transferred && message.getAttachment() instanceof FileAttachment
                && FileUtil.isFileExists(((VideoAttachment2) message.getAttachment()).getPath())){

            if (FileUtil.isFileDownloadTimeout(message)) {
                ConfirmDialog.showConfirmSimple(this, 0, null);
                return ;
            }

            SelectorFactory.launch(this, SelectorFactory.createShareSelector(message), 1000);
        } else {
            ToastUtils.showToast(this, R.string.video_msg_cannot_forward);
        }
    }


    /**
     * 保存到本地
     */
    public void saveVideo() {
        // When requestPermission returns false, saving runs at once; otherwise the user's answer
        // arrives in onRequestPermissionsResult under request code 1012.
        if (!im.yixin.qiye.common.util.PermissionUtils.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", 1012)) {
            saveToAlbum();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1012) {
            // An empty result array means the request was interrupted; it is treated like a denial
            // and explained in a dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToAlbum();
            } else {
                ConfirmDialog.showConfirm(this, R.string.permission_dialog_title, R.string.open_ablum_permission,
                        R.string.login_kickout_ok, true, null);
            }
        }
    }

    public void saveToAlbum() {
        // Same checks as forwarding, but the attachment must be a VideoAttachment2 and expiry
        // blocks saving with the same simple dialog.
        if(message != null && message.getAttachStatus() == AttachStatusEnum.transferred && message.getAttachment() instanceof VideoAttachment2
                && FileUtil.isFileExists(((VideoAttachment2) message.getAttachment()).getPath())) {
            if (FileUtil.isFileDownloadTimeout(message)) {
                ConfirmDialog.showConfirmSimple(this, 0, null);
                return;
            }
            FileUtil.saveVideo(this, ((VideoAttachment2) message.getAttachment()).getPath(), ((VideoAttachment2) message.getAttachment()).getDuration());
        } else {
            ToastUtils.showToast(this, R.string.video_msg_cannot_save);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed selection from the share selector (code 1000) is handled. A new pack
        // message is built from the local file with its duration, size and display name, and is
        // sent to the chosen targets; an empty path sends nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1000) {
            if (message != null && data != null) {
                VideoAttachment2 attachment = (VideoAttachment2) message.getAttachment();
                if (!TextUtils.isEmpty(attachment.getPath())) {
                    ForwardMessageHelper.forwardToTargets(this, data, MessageHelper.createPackMessage(message.getSessionId(), message.getSessionType(), new File(attachment.getPath()),
                            attachment.getDuration(), attachment.getW(), attachment.getH(), attachment.getDisplayName(), 0), null);
                }
            }
        }
    }

    /**
     * 下载失败
     */
    private void onDownloadFailed() {
        // The controller panel stays hidden from downloadVideo, so after a failure no playback
        // controls appear and the user only sees the toast.
        downloadFuture = null;
        downloadProgressView.setVisibility(View.GONE);
        ToastUtils.showToast(this, R.string.download_video_fail);
    }

    /**
     * 正在下载
     */
    private void showDownloading(IMMessage message) {
        // The attachment size is passed as the total, so the view starts at 0.
        updateDownloadProgress(getString(R.string.download_video), 0, ((VideoAttachment2) message.getAttachment()).getSize());
        downloadProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Does nothing when no download is in flight, so it is safe to call on every back press.
        if (downloadFuture != null) {
            downloadFuture.abort();
            downloadFuture = null;
            downloading = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(!surfaceReady) {// 防止surfaceCreated执行两次
            surfaceReady = true;
            // A file already on disk starts loading as soon as the surface exists.
            loadVideoIfReady();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes preparePlayer refuse to bind to a surface that no longer exists;
        // the next surfaceCreated sets it again and reloads.
        surfaceReady = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the letterbox from the new screen metrics, for example after a rotation when
        // this callback is delivered.
        adjustVideoSize();
    }
}
