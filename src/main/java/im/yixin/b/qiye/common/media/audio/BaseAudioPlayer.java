/*
 * Plays one audio message at a time through the SDK AudioPlayer and reports start, progress and
 * stop to a PlaybackCallback. play() stops any active playback, creates a fresh player, binds a
 * PlayerListener to it and posts startRunnable after the given delay. The listener's events then
 * set the state to PREPARED, forward progress, or release the player and report stop.
 * setUseEarpiece restarts a running player through seek and resumeAt, and once that player is
 * prepared again it jumps back to the recorded position. Subclasses supply the play entry point
 * for their own data type.
 */
package im.yixin.b.qiye.common.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

import im.yixin.b.qiye.common.prefs.UiKitPrefs;
import im.yixin.qiye.R;

/**
 * 音频消息播放控制基类
 */

public abstract class BaseAudioPlayer<T> {

    /**
     * Receives playback events; onStop is sent on stop() in the playing state and on interrupt,
     * error and completion.
     */
    public interface PlaybackCallback {

        void onStart(AudioMessage message);

        void onProgress(AudioMessage message, long currPosition);

        void onStop(AudioMessage message);
    }

    protected AudioPlayer player;
    protected Context context;
    protected PlaybackCallback callback;
    /**
     * Output choice read from prefs when the object is built; getStreamType maps it to a stream.
     */
    protected boolean useEarpiece = UiKitPrefs.isEarphoneMode();
    /**
     * Position read just before resumeAt restarts the player; onPrepared applies it only while
     * seekPending is set.
     */
    protected long resumePosition;
    protected boolean seekPending = false;
    /**
     * Updated only when play() is called with extSet; resumeAt falls back to it when the player is
     * not playing.
     */
    private int startPosition;
    /**
     * Value last handed to player.start, by startRunnable or by resumeAt; seek() compares against
     * it to skip restarts that would change nothing.
     */
    private int playPosition;
    public AudioMessage message;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PREPARED = 2; // 播放器准备就绪状态
    /**
     * STATE_PLAYING is set as soon as start is scheduled, and STATE_PREPARED only when the
     * listener reports onPrepared; release returns to STATE_IDLE.
     */
    private int state;

    private MediaPlayer endTonePlayer = null;
    private boolean playEndTone = false;

    protected Handler handler = new Handler();
    /**
     * 播放器音频播放监听，更新音频状态
     */
    private PlayerListener listener = null;

    /**
     * Each player gets a new listener bound to it, so isCurrentPlayer can drop events that come
     * from a replaced player.
     */
    protected void attachListener(AudioMessage message, PlaybackCallback callback) {
        this.callback = callback;
        listener = new PlayerListener(player, message);
        this.player.setOnPlayListener(listener);
        listener.setCallback(callback);
    }

    /**
     * Passes 0, which equals AudioManager.STREAM_VOICE_CALL, or STREAM_MUSIC to seek, the same
     * pair getStreamType chooses from. Example: playing at 3200 ms with playPosition STREAM_MUSIC,
     * enabling the earpiece saves 3200, restarts with 0, and onPrepared seeks back to 3200.
     */
    public void setUseEarpiece(boolean useEarpiece) {
        this.useEarpiece = useEarpiece;
        if (useEarpiece) {
            seek(0);
        } else {
            seek(AudioManager.STREAM_MUSIC);
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
        // Only an active player has a listener to update; the cast relies on attachListener having
        // installed a PlayerListener.
        if (isActive()) {
            OnPlayListener onPlayListener = this.player.getOnPlayListener();
            if (onPlayListener != null) {
                ((PlayerListener) onPlayListener).setCallback(callback);
            }
        }
    }

    public PlaybackCallback getCallback() {
        return this.callback;
    }

    /**
     * 播放器状态监听
     */
    public class PlayerListener implements OnPlayListener {

        /**
         * 所属的播放器。确保修改的播放器状态是当前播放器的播放状态，与已销毁的播放器监听之间不能相互影响
         */
        protected AudioPlayer player;

        public PlayerListener(AudioPlayer player, AudioMessage message) {
            this.player = player;
            this.message = message;
        }

        protected AudioMessage message;
        protected PlaybackCallback callback;

        public void setCallback(PlaybackCallback callback) {
            this.callback = callback;
        }

        /**
         * Compares against the outer field, which play and release replace, so a listener left on
         * an old player stops acting.
         */
        protected boolean isCurrentPlayer() {
            return BaseAudioPlayer.this.player == this.player;
        }

        /**
         * 播放器准备就绪。
         */
        @Override
        public void onPrepared() {
            if (!isCurrentPlayer()) {
                return;
            }

            state = STATE_PREPARED;

            // The pending seek is used once, restoring the position that resumeAt saved before the
            // restart.
            if (seekPending) {
                seekPending = false;
                player.seekTo((int) resumePosition);
            }
        }

        @Override
        public void onPlaying(long curPosition) {
            if (!isCurrentPlayer()) {
                return;
            }

            if (callback != null) {
                callback.onProgress(message, curPosition);
            }
        }

        @Override
        public void onInterrupt() {
            if (!isCurrentPlayer()) {
                return;
            }
            // Releasing before onStop means isActive() already returns false inside the callback.
            release(message);
            if (callback != null) {
                callback.onStop(BaseAudioPlayer.this.message);
            }
        }

        @Override
        public void onError(String error) {
            if (!isCurrentPlayer()) {
                return;
            }
            release(message);
            if (callback != null) {
                callback.onStop(BaseAudioPlayer.this.message);
            }
        }

        @Override
        public void onCompletion() {
            if (!isCurrentPlayer()) {
                return;
            }
            release(message);

            if (callback != null) {
                callback.onStop(BaseAudioPlayer.this.message);
            }

            // The end tone follows the stop report and only plays when the constructor enabled it.
            playEndTone();
        }
    }

    public BaseAudioPlayer(Context context, boolean playEndTone) {
        this.context = context;
        this.playEndTone = playEndTone;
    }

    public void playEndTone() {
        if (playEndTone) {
            // Each tone gets a new MediaPlayer, which the completion listener below releases.
            endTonePlayer = MediaPlayer.create(context, R.raw.audio_end_tip);
            endTonePlayer.setLooping(false);
            endTonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            endTonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // The field is cleared only if no newer tone has replaced it in the meantime.
                    if (endTonePlayer == mp) {
                        endTonePlayer = null;
                    }
                }
            });
            endTonePlayer.start();
        }
    }


    Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            // The player may have been released before the delay ran out.
            if (player == null) {
                return;
            }
            player.start(playPosition);
        }
    };

    /**
     * Returns true only when a new playback was scheduled. Example: tapping the message that is
     * already playing stops it and returns false, so it works as a toggle; tapping another message
     * stops the first one and starts this one.
     */
    protected boolean play(AudioMessage message, PlaybackCallback callback, int position, boolean extSet, long delay) { // 具体的音频消息播放，得到音频路径
        String path = message.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (isActive()) {
            // stop leaves this.message unchanged, so the comparison below still sees the previous
            // message.
            stop();
            if (this.message.isSameAs(message)) {// 再次点击正在播放的同一音频时只停止播放。
                return false;
            }
        }

        state = STATE_IDLE;
        this.message = message;
        player = new AudioPlayer(context); // 得到当前音频播放器。
        player.setDataSource(path);

        attachListener(message, callback);

        // extSet decides whether position also becomes the fallback that resumeAt uses.
        if (extSet) {
            startPosition = position;
        }

        playPosition = position;
        // Start is deferred by delay ms; stop() cancels it while the state is still STATE_PLAYING.
        handler.postDelayed(startRunnable, delay);

        state = STATE_PLAYING;

        if (callback != null) {
            callback.onStart(message);
        }
        return true;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * Used by the three-argument play overload to fill in streamType.
     */
    protected int getStreamType() {
        return useEarpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    /**
     * 释放播放消息中对应的音频播放器，和播放状态
     */
    public void release(AudioMessage message) {
        // The message argument is unused; the listener is detached before the player reference is
        // dropped.
        player.setOnPlayListener(null);
        player = null;
        state = STATE_IDLE;
    }

    public boolean isActive() {
        return (player != null)
                && (state == STATE_PREPARED || state == STATE_PLAYING);
    }

    /**
     * In STATE_PREPARED only player.stop() is called, with no release or onStop here. In
     * STATE_PLAYING the pending start is cancelled, the player is released and onStop is reported.
     * In STATE_IDLE nothing happens.
     */
    public void stop() {
        if (state == STATE_PREPARED) {
            player.stop();
        } else if (state == STATE_PLAYING) {
            handler.removeCallbacks(startRunnable);
            release(message);
            if (callback != null) {
                callback.onStop(message);
            }
        }
    }

    /**
     * Returns false when inactive or when pos equals playPosition, so passing the same value twice
     * does not restart playback.
     */
    public boolean seek(int pos) {
        if (!isActive()) {
            return false;
        }

        if (pos == getPlayPosition()) {
            return false;
        }

        resumeAt(pos);
        return true;
    }

    private void resumeAt(int pos) {
        // Restarting with pos would lose the current position, so it is saved first for onPrepared
        // to seek back to.
        if (player.isPlaying()) {
            resumePosition = player.getCurrentPosition();
            seekPending = true;
            playPosition = pos;
            player.start(pos);
        } else {
            // When the player is not playing, only playPosition changes, and it is reset to
            // startPosition rather than to pos.
            playPosition = startPosition;
        }
    }

    public abstract void play(long delayTime, T data, PlaybackCallback callback, int streamType);

    public void play(long delayTime, T data, PlaybackCallback callback) {
        play(delayTime, data, callback, getStreamType()); // 获取语音播放类型
    }
}
