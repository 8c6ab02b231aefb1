package im.yixin.b.qiye.module.session.callback;

/**
 * The view side of the double-click voice recorder, driven by AudioMessageRecorder.
 */
public interface UnreadListener {
    /**
     * Seconds left before the recording stops by itself.
     */
    void setTopOffset(int seconds);

    /**
     * true in the last seconds of a recording (countdown shown), false while the wave shows.
     */
    void setExpanded(boolean expanded);

    /**
     * The current volume, 0..100.
     */
    void setBottomOffset(int percent);

    /**
     * The recording stopped; asks whether to send it (count: its length in seconds).
     */
    void setUnreadCount(int count);

    /**
     * Back to the idle state; on first use this shows the usage prompt.
     */
    void reset();
}
