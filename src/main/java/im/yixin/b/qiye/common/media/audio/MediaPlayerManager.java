/*
 * Keeps one shared MediaPlayer that plays a single source at a time and reports init, start,
 * progress, stop and completion to one AudioPlayerCallback. play() with the current url toggles
 * between pause and resume. With any other url it stops and releases the old player, prepares a
 * new one synchronously and starts it. Each play() that succeeds then restarts a main-thread poll
 * every 80 ms, which maps the player's status to onPlaying, onPlayStop or onComplete until
 * playback completes.
 */
package im.yixin.b.qiye.common.media.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 音频播放管理器，同时只播放一个音频。
 * 再次播放同一音频时在暂停与播放之间切换；点击播放另一个音频时，会停止之前正在播放的音频。
 */
public class MediaPlayerManager {
    /**
     * The instance is created when getInstance first loads this holder class.
     */
    static class  SingletonHolder {
        public final static MediaPlayerManager INSTANCE = new MediaPlayerManager();
    }

    private MediaPlayer mediaPlayer;
    /**
     * Set only after a successful prepare and cleared by stop(), so it names the source the live
     * player holds.
     */
    private String  currentUrl;
    private Handler handler;
    private AudioPlayerCallback callback;
    /**
     * Set by the completion listener; it lets the poll tell a finished track from a paused one.
     */
    private boolean completed;

    private MediaPlayerManager() {
        // Uses the main looper, so the poll and its callbacks run on the UI thread whatever thread
        // calls play.
        this.handler    = new Handler(Looper.getMainLooper());
    }

    public static MediaPlayerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void play(final String url, final String dataSource, AudioPlayerCallback callback) {
        completed = false;
        // Same url: the existing player and callback are kept, and the callback passed in is
        // ignored.
        if (TextUtils.equals(currentUrl, url)) { // 多处播放同一音频的切换控制
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }

        }else { // 播放其它音频
            // stop() runs before the callback is replaced, so the previous caller gets onComplete
            // for its own track.
            stop();
            mediaPlayer = new MediaPlayer();
            this.callback = callback;
            try {

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (MediaPlayerManager.this.callback != null) {
                            MediaPlayerManager.this.callback.onPlayerInit(mp.getDuration());
                        }
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (MediaPlayerManager.this.callback != null) {
                            MediaPlayerManager.this.callback.onPlayError();
                            return true;
                        }
                        return false;
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (MediaPlayerManager.this.callback != null) {
                            completed = true;
                            handler.removeCallbacksAndMessages(null);
                            MediaPlayerManager.this.callback.onComplete(mp.getDuration());
                        }
                    }
                });

                mediaPlayer.setDataSource(dataSource);
                // Synchronous prepare blocks the calling thread; any failure goes to the catch
                // below.
                mediaPlayer.prepare();

                // Recorded only after prepare succeeds, so a source that failed is not treated as
                // current on the next call.
                currentUrl = url;
                mediaPlayer.start();
            } catch (Exception ex) {
                if (MediaPlayerManager.this.callback != null) {
                MediaPlayerManager.this.callback.onPlayError();
                }
                // On failure the player is released and no poll is started.
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
        }
        if(MediaPlayerManager.this.callback!=null) {
            MediaPlayerManager.this.callback.onPlayStart();
        }

        // Cancels any earlier poll so only one runs at a time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(MediaPlayerManager.this.callback!=null && mediaPlayer!=null) {
                    boolean postAction = true;
                    if (mediaPlayer.isPlaying()) {
                        MediaPlayerManager.this.callback.onPlaying(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    } else if (!completed && mediaPlayer.getCurrentPosition() + 80 <= mediaPlayer.getDuration()) {
                        MediaPlayerManager.this.callback.onPlayStop(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    } else {
                        MediaPlayerManager.this.callback.onComplete(mediaPlayer.getDuration());
                        postAction = false;
                    }
                    if (postAction) {
                        handler.postDelayed(this, 80);
                    }
                }
            }
        }, 80);
    }

    /**
     * Reads the duration before release, stops playback if needed, releases the player and cancels
     * the poll, then sends onComplete. It does nothing when no player exists.
     */
    public void stop() {
        if (mediaPlayer != null) {
            currentUrl = null;
            int duration = mediaPlayer.getDuration();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (callback != null) {
                callback.onComplete(duration);
            }
        }
    }
}
