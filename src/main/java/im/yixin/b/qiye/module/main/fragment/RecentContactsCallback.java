package im.yixin.b.qiye.module.main.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.main.reminder.ReminderManager;
import im.yixin.qiye.module.recent.RecentContactsListener;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.attachment.RawJsonAttachment;
import im.yixin.b.qiye.module.session.message.NotificationViewHolder;
import im.yixin.b.qiye.module.team.message.TeamMessageType;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面最近联系人列表回调
 */
public class RecentContactsCallback implements RecentContactsListener {
    protected Context context;

    public RecentContactsCallback(Context context) {
        this.context = context;
    }

    @Override
    public void clearAllUnread() {
        // Clearing unread here only asks RecentSessionManager to request contact statuses.
        RecentSessionManager.getInstance().requestContactStatuses();
    }

    @Override
    public void switchTab(int index) {
        ReminderManager.getInstance().setPrimaryUnread(index);
    }

    @Override
    public void openSession(RecentContact recent) {
        // Only P2P and Team sessions open; any other session type is ignored.
        switch (recent.getSessionType()) {
            case P2P:
                SessionLauncher.openSession(context, recent.getContactId());
                break;
            case Team:
                SessionLauncher.openTeamSession(context, recent.getContactId());
                break;
            default:
                break;
        }
    }

    @Override
    public String getAttachmentSummary(MsgAttachment attachment) {
        // Only RawJsonAttachment gets a fixed summary; every other attachment returns null.
        if(attachment instanceof RawJsonAttachment){
            return AppState.getStringRes(R.string.auto_gen_stringid208);
        }
        return null;
    }

    @Override
    public String getLastMessageDigest(RecentContact contact) {
        String id = contact.getRecentMessageId();
        List<String> ids = new ArrayList<>(1);
        ids.add(id);
        // Looks up the single recent message by its uuid; an empty or null result yields a null
        // digest.
        List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(ids);
        if (msgs != null && !msgs.isEmpty()) {
            IMMessage msg = msgs.get(0);
            Map<String, Object> ext = msg.getRemoteExtension();
            // A non-empty remote extension is read as a team notification. "type" must hold an
            // Integer and "body" a HashMap, or the casts throw.
            if (ext != null && !ext.isEmpty()) {
                int type = (int) ext.get("type");
                HashMap<String, String> extMap = (HashMap<String, String>) ext.get("body");
                return NotificationViewHolder.getNotificationText(TeamMessageType.getTypeByid(type), extMap, contact.getSessionType());
            } else if (!TextUtils.isEmpty(msg.getContent())) {
                return msg.getContent();
            }
        }

        return null;
    }
}
