// Local stand-in for the IM SDK (AudioPlayer): plays an audio file through android.media.MediaPlayer and reports to its listener.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the setDataSource path with android.media.MediaPlayer: start releases any earlier player,
 * prepares the new one asynchronously, starts it when ready and posts a main-thread tick reporting
 * the position every 500 ms. Callbacks from a player that is no longer current are dropped, and
 * completion, errors and stop release the player before telling the listener.
 */
public class AudioPlayer {

    private static final int PLAYING_INTERVAL = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private MediaPlayer player;
    private OnPlayListener listener;

    private final Runnable playingTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    listener.onPlaying(player.getCurrentPosition());
                }
                handler.postDelayed(this, PLAYING_INTERVAL);
            }
        }
    };

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public OnPlayListener getOnPlayListener() {
        return listener;
    }

    /** Starts playing the data source on the given audio stream (AudioManager.STREAM_*). */
    public void start(int audioStreamType) {
        release();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        int usage = audioStreamType == AudioManager.STREAM_VOICE_CALL
                ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA;
        mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(usage).build());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (player != mp) {
                    return;
                }
                mp.start();
                if (listener != null) {
                    listener.onPrepared();
                }
                handler.post(playingTick);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (player != mp) {
                    return;
                }
                release();
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (player != mp) {
                    return true;
                }
                release();
                if (listener != null) {
                    listener.onError("MediaPlayer error " + what + "/" + extra);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(dataSource);
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            if (listener != null) {
                listener.onError(String.valueOf(e.getMessage()));
            }
        }
    }

    public void stop() {
        if (player != null) {
            release();
            if (listener != null) {
                listener.onInterrupt();
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    private void release() {
        handler.removeCallbacks(playingTick);
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            mp.release();
        }
    }
}
