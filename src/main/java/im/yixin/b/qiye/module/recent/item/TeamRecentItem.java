package im.yixin.b.qiye.module.recent.item;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Recent row of a team session.
 */
public class TeamRecentItem extends BaseRecentItem {

    @Override
    protected void loadAvatar(RecentContact recent) {
        headImage.loadTeamAvatar(recent.getContactId());
    }
}
