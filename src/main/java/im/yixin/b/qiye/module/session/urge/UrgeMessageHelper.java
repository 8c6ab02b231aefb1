/*
 * Marks urged messages and exchanges urge signals. A message is flagged by a "reminder" boolean in
 * its remote extension plus a push sound, and is cleared by removing both and rebuilding its push
 * content. isRemindable decides which outgoing messages can be urged, and getMessageSummary turns
 * a message into short display text. Start and stop travel as silent P2P custom notifications
 * whose JSON id is 30001 or 30002. handleReminderNotification reads them back and either dismisses
 * the local urge or saves a local tip message built by TeamMessages.
 */
package im.yixin.b.qiye.module.session.urge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.attachment.FolderAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.session.attachment.UrlShareAttachment;
import im.yixin.b.qiye.module.team.message.TeamMessages;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationContentHelper;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;

public class UrgeMessageHelper {
    /**
     * Gives true only when "reminder" maps to Boolean true. A missing key gives false. A null or
     * non-Boolean value throws in the cast, which is printed, and the result is false.
     */
    public static boolean isReminder(IMMessage message) {
        if(message == null) return false;
        if(message.getRemoteExtension() == null) return false;
        if(message.getRemoteExtension().containsKey("reminder")) {
            try {
                //noinspection ConstantConditions
                return (Boolean) message.getRemoteExtension().get("reminder");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void setReminder(IMMessage message, boolean flag) {
        if(message == null) return;
        // Replaces the whole remote extension rather than merging, so any earlier extension keys
        // are dropped.
        Map<String,Object> remoteExt = new HashMap<>();
        remoteExt.put("reminder", flag);
        message.setRemoteExtension(remoteExt);

        // Only a true flag adds the push payload with the custom sound; false leaves any existing
        // payload in place.
        if(flag) {
            Map<String,Object> push = new HashMap<>();
            push.put("sound", "reminderApnsSound" + ".caf");
            message.setPushPayload(push);
        }
    }

    public static void clearReminder(IMMessage message) {
        if(message == null) return;
        // Edits the existing maps and sets them back so other keys survive; push content is then
        // rebuilt without the flag.
        if(message.getRemoteExtension() != null) {
            Map<String,Object> ext = message.getRemoteExtension();
            ext.remove("reminder");
            message.setRemoteExtension(ext);
        }

        if(message.getPushPayload() != null) {
            Map<String, Object> push = message.getPushPayload();
            push.remove("sound");
            message.setPushPayload(push);
        }

        //更新推送通知内容
        message.setPushContent(NotificationContentHelper.handleMessageNotice(message, false));
    }

    public static final boolean isRemindable(IMMessage message){
        // Rejects, in order: null, incoming messages, messages still sending or failed, files
        // whose download timed out, non-P2P sessions, accounts that are not normal, and chats with
        // oneself. Of the rest, text, audio, image and file qualify, as do four custom attachment
        // kinds.
        if(message == null) return false;
        if(message.getDirect() == MsgDirectionEnum.In) return false;
        if(message.getStatus() == MsgStatusEnum.sending || message.getStatus() == MsgStatusEnum.fail) return false;
        if (FileUtil.isFileDownloadTimeout(message)) return false;
        if(message.getSessionType() != SessionTypeEnum.P2P) return false;
        if(!SessionLauncher.isNormalAccount(message.getSessionId())) return false;
        if(TextUtils.equals(NimKit.getAccount(), message.getSessionId())) return false;

        MsgTypeEnum type = message.getMsgType();
        if(type == MsgTypeEnum.text || type == MsgTypeEnum.audio || type == MsgTypeEnum.image
                || type == MsgTypeEnum.file)
            return true;

        if(message.getAttachment() instanceof CloudFileForwardAttachment) return true;
        if(message.getAttachment() instanceof UrlShareAttachment) return true;
        if(message.getAttachment() instanceof MergeMsgsAttachment) return true;
        if(message.getAttachment() instanceof FolderAttachment) return true;
        return false;
    }

    public static String getMessageSummary(IMMessage message) {
        if(message == null) return "";
        // Text returns its content unchanged, and audio and image map to fixed string resources. A
        // file uses a resource when its display name is empty.
        switch (message.getMsgType()) {
            case text:
                return message.getContent();
            case audio:
                return AppState.getStringRes(R.string.auto_gen_stringid217);
            case image:
                return AppState.getStringRes(R.string.auto_gen_stringid215);
            case file: {
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                return TextUtils.isEmpty(attachment.getDisplayName()) ? AppState.getStringRes(R.string.auto_gen_stringid218)
                        : attachment.getDisplayName();
            }
            default:
                // A link share gives a resource prefix plus the link title. Without a link it
                // falls through to the merge check and then to an empty string.
                if(message.getAttachment() instanceof UrlShareAttachment) {
                    UrlShareAttachment attachment = (UrlShareAttachment) message.getAttachment();
                    if (attachment.getLink() != null) {
                        return AppState.getStringRes(R.string.auto_gen_stringid221)+attachment.getLink().getTitle();
                    }
                }

                if(message.getAttachment() instanceof MergeMsgsAttachment) {
                    return AppState.getStringRes(R.string.auto_gen_stringid219);
                }
                return "";
        }
    }

    public static void sendReminderNotification(String sessionId, boolean show, String urgingId) {
        // An empty session id sends nothing. Push and unread counting are off so the signal stays
        // silent.
        if(TextUtils.isEmpty(sessionId)) return;
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(sessionId);
        notification.setSessionType(SessionTypeEnum.P2P);

        CustomNotificationConfig config = new CustomNotificationConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        notification.setConfig(config);

        JSONObject data = new JSONObject();
        // For example, show true with urgingId "123" gives id 30001, reminder true and sessionId
        // "123". An empty urgingId leaves out the sessionId key.
        data.put("id", show ? 30001 : 30002);
        data.put("reminder", show);
        if(!TextUtils.isEmpty(urgingId)) {
            data.put("sessionId", urgingId);
        }
        notification.setContent(data.toString());

        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    public static void handleReminderNotification(CustomNotification notification) {
        if(notification == null) return;
        // Null and non-P2P notifications are ignored. Any parse failure, including null or
        // non-JSON content, is printed and dropped.
        if(notification.getSessionType() != SessionTypeEnum.P2P) return;
        String content = notification.getContent();
        try {
            JSONObject data = JSON.parseObject(content);
            if(!data.containsKey("id")) return;
            int id = data.getInteger("id");
            if(id == 30001) {   //催办开启信号
                // A 30001 from one's own account dismisses the local urge without signalling
                // again. This happens only when its sessionId is absent or equals the session
                // being urged.
                if(TextUtils.equals(NimKit.getAccount(), notification.getFromAccount())) {
                    //由我发出的信号, 关闭本地催办
                    UrgeManager u = UrgeManager.getInstance();
                    String signalSessionId = data.getString("sessionId");
                    if(signalSessionId != null && !TextUtils.equals(signalSessionId, u.urgingSessionId)) return;
                    u.dismissUrge(u.urgingSessionId, false);

                    return;
                }

                // A start signal from a peer counts only if this device recorded a sent urge to
                // that peer. cancelPending then drops the scheduled stop and marks the session
                // expired, and a tip is saved locally at the notification's time.
                if(!UrgeSender.sentUrgeUuids.containsKey(notification.getFromAccount())) return;
                UrgeSender.cancelPending(notification.getFromAccount());

                IMMessage urge = TeamMessages.createUrgeMessage(notification.getSessionId(), true);
                if(urge != null) {
                    NIMClient.getService(MsgService.class).saveMessageToLocalEx(urge, false, notification.getTime());
                }
            } else if(id == 30002 && data.containsKey("sessionId")){    //取消催办信号
                IMMessage msg = TeamMessages.createUrgeMessage(data.getString("sessionId"), false);
                if(msg != null) {
                    NIMClient.getService(MsgService.class).saveMessageToLocalEx(msg, false, notification.getTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
