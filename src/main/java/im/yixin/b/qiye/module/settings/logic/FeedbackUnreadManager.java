package im.yixin.b.qiye.module.settings.logic;

import im.yixin.b.qiye.network.http.FNHttpClient;

/**
 * Whether the feedback entry has an unread reply. The server is asked again only once the last
 * answer is older than CHECK_INTERVAL; a logout resets the time, so the next login asks at once.
 */
public class FeedbackUnreadManager {

    private static final long CHECK_INTERVAL = 10 * 60 * 1000L;

    private static final FeedbackUnreadManager instance = new FeedbackUnreadManager();

    private volatile boolean unread = false;

    private volatile long lastCheckTime = 0L;

    public static FeedbackUnreadManager getInstance() {
        return instance;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    /**
     * The answer arrives as a 2060 result, which sets the flag and the check time.
     */
    public void checkFeedbackUnread() {
        if (System.currentTimeMillis() - lastCheckTime < CHECK_INTERVAL) {
            return;
        }
        FNHttpClient.getFeedbackUnread();
    }
}
