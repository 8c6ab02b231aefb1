/*
 * Builds the status-bar text shown for an incoming NIM message and the tip shown when a message is
 * revoked. For one-to-one messages the text depends on the message type, and the sender's session
 * name may be put in front. For team messages the same per-type choice is appended to a title
 * formatted from the team's preferred name. getRevokeTipContent puts either the revoker's session
 * title or the string for "you" before a fixed suffix.
 */
package im.yixin.b.qiye.nim;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.urge.UrgeMessageHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

/**
 * 用于生成云信SDK中通知栏的提示文案
 */
public class NotificationContentHelper {
    /**
     * 自定义通知栏提醒文案（可以自定义各种类型消息的文案）
     *
     * @param notificationSync 为false时单聊文案前加上发送者名称
     * @return 非单聊、群聊消息返回null
     */
    public static String handleMessageNotice(IMMessage message, boolean notificationSync) {
        String notifyCotent = null;
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            // The reminder check runs before the type switch, so a reminder gets its own text
            // whatever its message type.
            if (UrgeMessageHelper.isReminder(message)) {
                notifyCotent = AppState.getStringRes(R.string.auto_gen_stringid906);
            } else {
                switch (message.getMsgType()) {
                    // Only text messages show their real content; every other type maps to a fixed
                    // resource string.
                    case text:
                        notifyCotent = message.getContent();
                        break;
                    case image:
                        notifyCotent = AppState.getStringRes(R.string.auto_gen_stringid907);
                        break;
                    case audio:
                        notifyCotent = AppState.getStringRes(R.string.auto_gen_stringid908);
                        break;
                    case custom:
                        // Custom messages are split by attachment class: emoji attachments get one
                        // string, and all other custom attachments share the default string.
                        if (message.getAttachment() instanceof EmojiAttachment) {
                            notifyCotent = AppState.getStringRes(R.string.auto_gen_stringid909);
                        } else {
                            notifyCotent = AppState.getStringRes(R.string.auto_gen_stringid910);
                        }
                        break;
                    default:
                        notifyCotent = AppState.getStringRes(R.string.auto_gen_stringid910);
                        break;
                }
            }
            if (!notificationSync) {
                // Example: a text "hi" from a sender whose session name is Alice becomes "Alice:
                // hi". notificationSync is false at this point, so false is what the name lookup
                // receives.
                notifyCotent = String.format("%s: %s",
                        SessionNames.getSessionName(message.getFromAccount(), message.getSessionType(), notificationSync),
                        notifyCotent);
            }
        } else if (message.getSessionType() == SessionTypeEnum.Team) {
            // The preferred name is looked up from both the team id (session id) and the sender
            // account.
            String teamName = TeamCache.getInstance().getPreferredName(message.getSessionId(), message.getFromAccount());
            String title = AppState.getFormattedString(R.string.auto_gen_stringid911, teamName);
            switch (message.getMsgType()) {
                case text:
                    // Only the text case inserts ": " between the title and the body; the fixed
                    // strings for the other types are appended straight after the title.
                    notifyCotent = title + ": " + message.getContent();
                    break;
                case image:
                    notifyCotent = title + AppState.getStringRes(R.string.auto_gen_stringid907);
                    break;
                case audio:
                    notifyCotent = title + AppState.getStringRes(R.string.auto_gen_stringid908);
                    break;
                case custom:
                    if (message.getAttachment() instanceof EmojiAttachment) {
                        notifyCotent = title + AppState.getStringRes(R.string.auto_gen_stringid909);
                    } else {
                        notifyCotent = title + AppState.getStringRes(R.string.auto_gen_stringid910);
                    }
                    break;
                default:
                    notifyCotent = title + AppState.getStringRes(R.string.auto_gen_stringid910);
                    break;
            }
        }
        return notifyCotent;
    }

    /**
     * tip is used as the account of whoever revoked the message, not as tip text.
     */
    public static String getRevokeTipContent(IMMessage message, String tip) {
        String messageFromAccount = tip;
        String sessionName = SessionNames.getSessionTitle(messageFromAccount, message.getSessionType());
        // When the revoker is the logged-in account, the session title computed just above is
        // discarded.
        if (TextUtils.equals(messageFromAccount, AppState.getAccount())) {//如果是自己发出的消息，应该显示成 你  成功撤回了某条消息
            sessionName = AppState.getStringRes(R.string.you);
        }
        //拼装被撤回消息的提示语

        sessionName += AppState.getStringRes(R.string.auto_gen_stringid912);
        return sessionName;
    }
}
