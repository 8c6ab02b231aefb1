package im.yixin.b.qiye.module.recent.item;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Recent row of a one-to-one session.
 */
public class MessageSummaryItem extends BaseRecentItem {

    @Override
    protected void loadAvatar(RecentContact recent) {
        headImage.loadAvatar(recent.getContactId());
    }
}
