/*
 * Plays one data source on a single MediaPlayer created in the constructor and offers play, pause
 * and stop controls. play() prepares the player on first use, starts playback if it is not already
 * playing, and restarts a main-thread poll every 80 ms. The poll reports progress, a pause as
 * onPlayStop, or onComplete near the end of the track. stop() releases the player for good.
 */
package im.yixin.b.qiye.common.media.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 简单播放器
 */
public class SimplePlayer {
    private MediaPlayer mediaPlayer;
    private String dataSource;
    private Handler handler = new Handler(Looper.getMainLooper());
    /** 播放状态回调 */
    private AudioPlayerCallback callback;
    /**
     * Set to true before preparing and cleared again on failure, so play() prepares at most once
     * per successful attempt. stop() clears it too, as it releases the player, which then is
     * asked nothing more: a later play() reports onPlayError.
     */
    private volatile boolean prepared = false;

    public SimplePlayer(String dataSource) {
        this.mediaPlayer = new MediaPlayer();
        this.dataSource = dataSource;
    }

    /**
     * Returns false and sends onPlayError when the source cannot be set or prepared.
     */
    private boolean prepare() {
        prepared = true;
        try {
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.prepare();
            attachListeners();
        } catch (Exception ex) {
            prepared = false;
            if (callback != null) {
                callback.onPlayError();
            }
        }
        return prepared;
    }

    private void attachListeners() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (callback != null) {
                    callback.onPlayerInit(mp.getDuration());
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    callback.onPlayError();
                    return true;
                }
                return false;
            }
        });
    }

    public void setCallback(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing while already playing; after pause() it resumes playback and restarts the poll.
     */
    public void play() {
        if (!prepared) {
            if (!prepare()) {
                return;
            }
        }

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();

            if (callback != null) {
                callback.onPlayStart();
            }

            // Cancels any earlier poll so only one runs at a time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no callback is set when the poll ticks, the poll ends without posting
                    // itself again.
                    if(callback != null) {
                        boolean postAction = true;
                        if (mediaPlayer.isPlaying()) {
                            callback.onPlaying(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        } else if (mediaPlayer.getCurrentPosition() + 80 > mediaPlayer.getDuration()) {
                            callback.onComplete(mediaPlayer.getDuration());
                            postAction = false;
                        } else {
                            callback.onPlayStop(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        }
                        if (postAction) {
                            handler.postDelayed(this, 80);
                        }
                    }
                }
            }, 80);
        }
    }

    public void pause() {
        // The prepared guard keeps a player that is unprepared or released from being queried.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Release happens even if the player was never prepared, and the poll is cancelled so no more
     * progress callbacks arrive.
     */
    public void stop() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        prepared = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
