package im.yixin.b.qiye.module.main.reminder;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.module.team.cache.TeamCache;

/**
 * Which sessions count towards the unread badge: those whose new messages notify the user.
 */
public class MessageNotifyHelper {

    /**
     * The unread count of the notifying sessions, as last counted by the session list.
     */
    public static int badgeMax = 0;

    /**
     * A P2P session notifies unless the contact is muted; a team session unless the team's
     * notifications are muted. Other session types always count.
     */
    public static boolean isNotifyEnabled(RecentContact recent) {
        if (recent == null) {
            return false;
        }
        if (recent.getSessionType() == SessionTypeEnum.P2P) {
            return NIMClient.getService(FriendService.class).isNeedMessageNotify(recent.getContactId());
        }
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            Team team = TeamCache.getInstance().getTeam(recent.getContactId());
            return team == null || team.getMessageNotifyType() != TeamMessageNotifyTypeEnum.Mute;
        }
        return true;
    }
}
