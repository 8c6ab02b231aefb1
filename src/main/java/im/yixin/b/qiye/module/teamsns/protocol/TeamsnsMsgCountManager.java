package im.yixin.b.qiye.module.teamsns.protocol;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.common.util.RemoteUtils;

/**
 * 工作圈未读数：新动态数、与我相关的消息数及最后一条消息的发送人 (kept in the account's preferences)
 */
public class TeamsnsMsgCountManager {

    private static TeamsnsMsgCountManager instance;

    public static synchronized TeamsnsMsgCountManager getInstance() {
        if (instance == null) {
            instance = new TeamsnsMsgCountManager();
        }
        return instance;
    }

    public int getFeedUnreadCount() {
        return FNPreferences.WORKSNS_FEEDS_UNREAD.getInt(0);
    }

    public void setFeedUnreadCount(int count) {
        FNPreferences.WORKSNS_FEEDS_UNREAD.put(count);
    }

    public void addFeedUnreadCount() {
        setFeedUnreadCount(getFeedUnreadCount() + 1);
    }

    /**
     * Tells listeners (3005) only when there was something unread.
     */
    public void clearFeedUnread() {
        if (getFeedUnreadCount() != 0) {
            setFeedUnreadCount(0);
            RemoteUtils.sendRemote(3000, 3005);
        }
    }

    public int getMsgUnreadCount() {
        return FNPreferences.WORKSNS_NOTICE_UNREAD.getInt(0);
    }

    public void setMsgUnreadCount(int count) {
        FNPreferences.WORKSNS_NOTICE_UNREAD.put(count);
    }

    /**
     * Tells listeners (3004) only when there was something unread.
     */
    public void clearMsgUnread() {
        if (getMsgUnreadCount() != 0) {
            setMsgUnreadCount(0);
            RemoteUtils.sendRemote(3000, 3004);
        }
    }

    public String getLastMsgAccount() {
        return FNPreferences.WORKSNS_NOTICE_LAST_UNREAD_ACCOUNT.getString("");
    }

    public void setLastMsgAccount(String account) {
        FNPreferences.WORKSNS_NOTICE_LAST_UNREAD_ACCOUNT.put(account);
    }
}
