package im.yixin.b.qiye.common.media.audio;

/**
 * What the audio player reports while it plays a clip; times in milliseconds.
 */
public interface AudioPlayerCallback {
    /** The clip was opened; duration is its length. */
    void onPlayerInit(int duration);

    void onPlayStart();

    /** Playing at position of duration. */
    void onPlaying(int position, int duration);

    /** Stopped by the user at position of duration. */
    void onPlayStop(int position, int duration);

    /** Played to its end. */
    void onComplete(int duration);

    void onPlayError();
}
