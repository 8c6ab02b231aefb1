package im.yixin.b.qiye.common.media.audio;

/**
 * A voice clip the audio player can play: its file and length.
 */
public interface AudioMessage {
    /** Length in milliseconds. */
    long getDuration();

    String getPath();

    /** Both are the same clip. */
    boolean isSameAs(AudioMessage other);
}
