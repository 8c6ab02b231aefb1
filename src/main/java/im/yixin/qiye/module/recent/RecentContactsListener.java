package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Callbacks of the recent session list to its host.
 */
public interface RecentContactsListener {
    /**
     * The recent sessions finished loading.
     */
    void clearAllUnread();

    /**
     * The total unread count of the list changed.
     */
    void switchTab(int unreadCount);

    /**
     * A row was clicked.
     */
    void openSession(RecentContact recent);

    String getAttachmentSummary(MsgAttachment attachment);

    String getLastMessageDigest(RecentContact contact);
}
