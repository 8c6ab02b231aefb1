/*
 * Binds a RecentContact to a row showing the session's display name and an unread badge. The badge
 * is hidden at zero unread, gray when the session is muted and red otherwise. isMuted asks
 * FriendService for person-to-person sessions and TeamCache for team sessions; any other session
 * type counts as not muted.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

public class BossMsgViewHolder extends BaseViewHolder {
    private TextView nameView;
    private TextView unreadView;

    @Override
    protected int getResId() {
        return R.layout.boss_msg_viewholder;
    }

    @Override
    protected void inflate() {
        nameView = (TextView) findView(R.id.tv_name);
        unreadView = (TextView) findView(R.id.tv_unread);
    }

    @Override
    protected void refresh(Object item) {
        RecentContact recent = (RecentContact)item;
        nameView.setText(SessionNames.getSessionDisplayName(recent.getContactId(), recent.getSessionType()));
        if (recent.getUnreadCount() > 0) {
            if ( isMuted(recent) ){
                unreadView.setBackgroundResource(R.drawable.gray_circle);
            } else {
                unreadView.setBackgroundResource(R.drawable.bg_redpoint);
            }
            unreadView.setVisibility(View.VISIBLE);
            // Capped for display; for example, 150 unread shows "99".
            unreadView.setText(""+Math.min(recent.getUnreadCount(), 99));
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    private boolean isMuted(RecentContact recent) {
        if (recent.getSessionType() == SessionTypeEnum.P2P) {
            // A contact counts as muted when FriendService reports it does not need message
            // notification.
            return !NIMClient.getService(FriendService.class).isNeedMessageNotify(recent.getContactId());
        }
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            // A team counts as muted only when its notify type is exactly Mute.
            return TeamCache.getInstance().getTeam(recent.getContactId()).getMessageNotifyType() ==
                    TeamMessageNotifyTypeEnum.Mute;
        }
        return false;
    }
}
