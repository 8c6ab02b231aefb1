package im.yixin.b.qiye.module.session.unread;

import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.attachment.UnreadTipAttachment;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.qiye.R;

/**
 * The "N new messages" badge at the top of the chat list. A tap on it jumps to the first unread
 * message, where a divider row made by createUnreadTipMessage is put.
 */
public class UnreadBadgeController {
    /**
     * From this count on the unread messages no longer fit on one screen, so the badge shows.
     */
    private static final int LIMIT = 10;

    private final SessionModuleContext sessionInfo;
    private final TextView badgeView;
    private int unreadCount;

    public UnreadBadgeController(SessionModuleContext sessionInfo, View rootView) {
        this.sessionInfo = sessionInfo;
        this.badgeView = rootView.findViewById(R.id.unread_msg_tip);
    }

    public void setUnreadCount(int count) {
        this.unreadCount = count;
        badgeView.setText(badgeView.getResources().getString(R.string.unread_msg_count_tip, count > 99 ? "99+" : String.valueOf(count)));
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isOverLimit() {
        return unreadCount >= LIMIT;
    }

    public void setClickListener(View.OnClickListener listener) {
        badgeView.setOnClickListener(listener);
    }

    public void show() {
        badgeView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        badgeView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return badgeView.getVisibility() == View.VISIBLE;
    }

    /**
     * Back to no unread messages and no badge.
     */
    public void reset() {
        unreadCount = 0;
        badgeView.setOnClickListener(null);
        hide();
    }

    /**
     * A local divider row ("new messages below") for the list; it is never sent.
     */
    public IMMessage createUnreadTipMessage() {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        config.enableSelfSync = false;
        IMMessage message = MessageBuilder.createCustomMessage(sessionInfo.sessionId, sessionInfo.sessionType,
                badgeView.getResources().getString(R.string.unread_divider_tip), new UnreadTipAttachment(), config);
        message.setStatus(MsgStatusEnum.draft);
        message.setDirect(MsgDirectionEnum.In);
        message.setContent(badgeView.getResources().getString(R.string.unread_divider_tip));
        return message;
    }
}
