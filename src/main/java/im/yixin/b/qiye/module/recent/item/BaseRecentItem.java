package im.yixin.b.qiye.module.recent.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Collections;
import java.util.List;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.qiye.module.recent.RecentContactsListener;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.qiye.module.session.helper.SessionDraftManager;

/**
 * One row of the recent session list: avatar, name, last message digest (or draft), time,
 * unread count and sticky mark. Subclasses load the avatar for their session type.
 */
public abstract class BaseRecentItem extends BaseViewHolder {
    protected HeadImageView headImage;
    protected TextView nameText;
    protected TextView messageText;
    protected TextView timeText;
    protected TextView unreadText;
    protected ImageView statusImage;
    protected View stickyTag;
    protected RecentContact recent;

    protected abstract void loadAvatar(RecentContact recent);

    @Override
    protected int getResId() {
        return R.layout.nim_recent_contact_item;
    }

    @Override
    protected void inflate() {
        headImage = view.findViewById(R.id.img_head);
        nameText = view.findViewById(R.id.tv_nickname);
        messageText = view.findViewById(R.id.tv_message);
        timeText = view.findViewById(R.id.tv_date_time);
        unreadText = view.findViewById(R.id.unread_number_tip);
        statusImage = view.findViewById(R.id.img_msg_status);
        stickyTag = view.findViewById(R.id.top_tag);
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return super.getAdapter();
    }

    protected RecentAdapter getRecentAdapter() {
        return (RecentAdapter) getAdapter();
    }

    @Override
    protected void refresh(Object item) {
        recent = (RecentContact) item;
        refreshCurrentItem();
    }

    /**
     * Redraws this row from its RecentContact, e.g. after the last message's status changed.
     */
    public void refreshCurrentItem() {
        if (recent == null) {
            return;
        }
        loadAvatar(recent);
        nameText.setText(SessionNames.getSessionName(recent.getContactId(), recent.getSessionType(), true));
        timeText.setText(DateUtils.formatRelativeTime(recent.getTime(), true, false));
        stickyTag.setVisibility(RecentSessionManager.isTop(recent) ? View.VISIBLE : View.GONE);

        int unread = recent.getUnreadCount();
        unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));

        String draft = SessionDraftManager.getInstance().getDraft(recent.getContactId());
        if (!TextUtils.isEmpty(draft)) {
            statusImage.setVisibility(View.GONE);
            messageText.setText(context.getString(R.string.recent_draft_prefix, draft));
            return;
        }
        MsgStatusEnum status = recent.getMsgStatus();
        if (status == MsgStatusEnum.fail) {
            statusImage.setImageResource(R.drawable.nim_g_ic_failed_small);
            statusImage.setVisibility(View.VISIBLE);
        } else if (status == MsgStatusEnum.sending) {
            statusImage.setImageResource(R.drawable.nim_recent_contact_ic_sending);
            statusImage.setVisibility(View.VISIBLE);
        } else {
            statusImage.setVisibility(View.GONE);
        }
        messageText.setText(getDigest(recent));
    }

    /**
     * The digest: the listener's attachment summary first, then the last message's: a tip's notice
     * from the listener, any other message's digest (its text, a picture, a voice clip, a file's
     * name, ...); while the list flings only the cached content is shown.
     */
    protected String getDigest(RecentContact recent) {
        RecentContactsListener listener = getRecentAdapter().getListener();
        String digest = null;
        if (listener != null) {
            if (recent.getAttachment() != null) {
                digest = listener.getAttachmentSummary(recent.getAttachment());
            }
            if (TextUtils.isEmpty(digest) && !getRecentAdapter().isMutable()) {
                digest = recent.getMsgType() == MsgTypeEnum.tip ? listener.getLastMessageDigest(recent) : lastMessageDigest(recent);
            }
        }
        if (TextUtils.isEmpty(digest)) {
            digest = recent.getContent();
        }
        return digest == null ? "" : digest;
    }

    private static String lastMessageDigest(RecentContact recent) {
        List<IMMessage> msgs = NIMClient.getService(MsgService.class)
                .queryMessageListByUuidBlock(Collections.singletonList(recent.getRecentMessageId()));
        return msgs == null || msgs.isEmpty() ? null : FileAssistant.getDigest(msgs.get(0));
    }
}
