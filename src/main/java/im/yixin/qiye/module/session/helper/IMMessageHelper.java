/*
 * Builds outgoing and local-only IM messages and sends them through the IM SDK's MsgService.
 * Before each send, sendMessage2 runs fillPushOptions, which sets push text, disables the push
 * nickname, adds team force-push targets from the "team_refer" remote extension, and attaches a
 * payload. After a successful send of a file attachment, the file is reported to FNHttpClient. The
 * custom-message factories all turn off push, unread counting and self sync, and mark the message
 * as an inbound draft. readMediaInfo reads video size, duration and rotation into a MediaInfo for
 * callers that build video messages.
 */
package im.yixin.qiye.module.session.helper;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;

import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.attachment.EmptyPayloadAttachment;
import im.yixin.b.qiye.module.session.attachment.EmptyPayloadAttachmentB;
import im.yixin.b.qiye.module.session.attachment.SessionInfoRequest;
import im.yixin.b.qiye.module.session.attachment.UnreadTipAttachment;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.nim.NotificationContentHelper;
import im.yixin.qiye.common.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMMessageHelper {

    /**
     * Order matters here: push options must be on the message before MsgService.sendMessage reads
     * it, and the callback is attached to the returned future right after. The future is returned
     * so callers can attach their own callback.
     */
    public static InvocationFuture<Void> sendMessage2( IMMessage message, boolean enableHeadsUpNotification) {

        fillPushOptions(message); // 填充消息的推送选项

        InvocationFuture<Void> result = NIMClient.getService(MsgService.class).sendMessage(message, enableHeadsUpNotification);
        attachSendCallback(result, message);
        // 本消息已确认
        message.setMsgAck();
        return result;
    }

    /**
     * Wires a success handler that reports a sent file attachment's name, URL and byte length to
     * FNHttpClient.uploadNosRecord. Failures and exceptions from the send are ignored. A null
     * message or future leaves nothing attached.
     */
    private static void attachSendCallback(InvocationFuture result, final IMMessage message) {
        if (message == null) {
            return;
        }

        if (result == null) {
            return;
        }

        result.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // Non-file attachments, and messages with no attachment, skip the report.
                    if(message.getAttachment() != null && message.getAttachment() instanceof FileAttachment){
                        FileAttachment attachment = (FileAttachment) message.getAttachment();
                        String path = attachment.getPathForSave();
                        // Both a local save path and a remote URL are needed, because the record
                        // pairs the local file's name and length with the uploaded URL.
                        if(TextUtils.isEmpty(path) || TextUtils.isEmpty(attachment.getUrl())) return;
                        File file = new File(path);
                        FNHttpClient.uploadNosRecord(file.getName(), attachment.getUrl(), file.length());
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    /**
     * Stores the message in the local database without sending it. It returns null for a null
     * message, so callers must check before attaching a callback. It passes false as the second
     * argument, where SystemNoticeHelper.receiveNotice passes true.
     */
    public static InvocationFuture<Void> saveToLocal(final IMMessage message) {

        if (message == null) {
            return null;
        }

        MsgService msgService = NIMClient.getService(MsgService.class);

        InvocationFuture<Void> result = msgService.saveMessageToLocal(message, false);

        return result;
    }

    /**
     * Sets push text, config and member push options on the message in place. A message that has
     * no config gets a new one, and setConfig at the end attaches it. Without that call the new
     * config and its enablePushNick change would be lost.
     */
    public static void fillPushOptions(IMMessage message) {
        if (message == null) {
            return;
        }

        String pushContent = NotificationContentHelper.handleMessageNotice(message, false);
        message.setPushContent(pushContent);

        CustomMessageConfig config = message.getConfig() == null ? new CustomMessageConfig() : message.getConfig();

        // 关闭推送昵称。
        config.enablePushNick = false;

        // A non-null list means this is a team text message that mentions accounts; otherwise no
        // member push option is set.
        List<String> forcePushList = getForcePushList(message);
        if (forcePushList != null) {
            MemberPushOption memberPushOption = new MemberPushOption();
            memberPushOption.setForcePushList(forcePushList);
            memberPushOption.setForcePush(true);
            message.setMemberPushOption(memberPushOption);

            // Account "0" stands for everyone. In that case the force-push flag stays on but the
            // list is cleared. For example, team_refer [{uid:"a"},{uid:"0"}] gives ["a","0"],
            // atAll becomes true, and the list is set to null.
            boolean atAll = false;
            for (String account : forcePushList) {
                if ("0".equals(account)) {
                    atAll = true;
                    break;
                }
            }
            if (atAll) {
                memberPushOption.setForcePushList(null);
            }
        }
        message.setConfig(config);

        // The payload is built last so it sees the push content and options set above.
        message.setPushPayload(NotificationSender.getInstance().buildPushPayload(message));
    }

    /**
     * Returns the "uid" of each entry in the "team_refer" remote extension, in order, duplicates
     * kept. It returns null for non-team sessions, non-text messages, a missing extension, or an
     * empty or absent "team_refer" list. It also returns null when the value is not a list of
     * maps, since the ClassCastException is caught. An entry without "uid" adds null to the list.
     */
    public static List<String> getForcePushList(IMMessage message) {
        List<String> pushList = null;

        if (message.getSessionType() != SessionTypeEnum.Team) {
            return pushList;
        }
        if (message.getMsgType() != MsgTypeEnum.text) {
            return pushList;
        }
        if (message.getRemoteExtension() == null) {
            return pushList;
        }

        try {
            @SuppressWarnings("unchecked")
            List<Map<String, String>> pushListMap = (List<Map<String, String>>) message.getRemoteExtension().get("team_refer");
            if (pushListMap == null || pushListMap.isEmpty()) {
                return pushList;
            }
            pushList = new ArrayList<>();
            for (int i = 0; i < pushListMap.size(); ++i) {
                String accountAndFlag = pushListMap.get(i).get("uid");
                pushList.add(accountAndFlag);
            }
        } catch (Exception e) {
            pushList = null;
        }

        return pushList;
    }

    /**
     * Builds a local-only team message holding a SessionInfoRequest attachment. The config
     * suppresses push, unread count and sync to own devices. Draft status with direction In keeps
     * the message from looking like an outgoing send.
     */
    public static IMMessage createTeamCustomMessage(String sessionId) {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        config.enableSelfSync = false;

        SessionInfoRequest attachment = new SessionInfoRequest();

        // 1.创建并设置消息附件
        IMMessage customMessage = MessageBuilder.createCustomMessage(
                sessionId,
                SessionTypeEnum.Team,
                null,
                attachment, config);
        customMessage.setStatus(MsgStatusEnum.draft);
        customMessage.setDirect(MsgDirectionEnum.In);

        return customMessage;
    }

    /**
     * Same local-only setup as createTeamCustomMessage, but a P2P message with an
     * EmptyPayloadAttachment addressed to AppAideHelper.getAppAideId().
     */
    public static IMMessage createP2PCustomMessage() {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        config.enableSelfSync = false;

        EmptyPayloadAttachment attachment = new EmptyPayloadAttachment();

        // 1.创建并设置消息附件
        IMMessage customMessage = MessageBuilder.createCustomMessage(
                AppAideHelper.getAppAideId(),
                SessionTypeEnum.P2P,
                null,
                attachment, config);
        customMessage.setStatus(MsgStatusEnum.draft);
        customMessage.setDirect(MsgDirectionEnum.In);

        return customMessage;
    }

    // 创建会话事件消息
    public static IMMessage createP2PEventMessage() {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        config.enableSelfSync = false;

        EmptyPayloadAttachmentB attachment = new EmptyPayloadAttachmentB();

        // 1.创建并设置消息附件
        IMMessage customMessage = MessageBuilder.createCustomMessage(
                SpecialContactMessageHelper.getSpecialContactId(),
                SessionTypeEnum.P2P,
                null,
                attachment, config);
        customMessage.setStatus(MsgStatusEnum.draft);
        customMessage.setDirect(MsgDirectionEnum.In);

        return customMessage;
    }

    // 创建公告消息
    public static IMMessage createP2PNoticeMessage() {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        config.enableSelfSync = false;

        EmptyPayloadAttachmentB attachment = new EmptyPayloadAttachmentB();

        // 1.创建并设置消息附件
        IMMessage customMessage = MessageBuilder.createCustomMessage(
                SpecialContactMessageFetcher.getSpecialUid(),
                SessionTypeEnum.P2P,
                null,
                attachment, config);
        customMessage.setStatus(MsgStatusEnum.draft);
        customMessage.setDirect(MsgDirectionEnum.In);

        return customMessage;
    }

    /**
     * Builds a local-only team UnreadTipAttachment message. The local extension flag
     * "KEY_ROARMING_MSG_DIVIDOR" = true marks it as a divider. Local extensions are not sent to
     * the server, so the flag stays on this device.
     */
    public static IMMessage createRoamingDividerMessage(String sessionId) {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        config.enableSelfSync = false;

        UnreadTipAttachment attachment = new UnreadTipAttachment();

        // 1.创建并设置消息附件
        Map<String, Object> extend = new HashMap<>();
        extend.put("KEY_ROARMING_MSG_DIVIDOR", true);

        IMMessage customMessage = MessageBuilder.createCustomMessage(
                sessionId,
                SessionTypeEnum.Team,
                null,
                attachment, config);
        customMessage.setStatus(MsgStatusEnum.draft);
        customMessage.setDirect(MsgDirectionEnum.In);
        customMessage.setLocalExtension(extend);

        return customMessage;
    }

    public static void sendCustomMessage(String sessionId, SessionTypeEnum sessionType,
                                         EmojiAttachment attachment,
                                         SessionModuleContext context) {
        // The message is only handed to the session's callback, which does the actual sending. If
        // context.callback is null, the message is built and dropped. context itself must not be
        // null.
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);
        if(context.callback != null){
            context.callback.sendMessage(message);
        }
    }

    /**
     * Uses the file's own name as display name and adds FileUtil's time-stamped remote extension.
     * By contrast, createNamedImageMessage keeps the caller's name and adds no extension.
     */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        File showFile = file;
        String displayName = showFile.getName();
        IMMessage imMessage = MessageBuilder.createImageMessage(sessionId, sessionType, showFile, displayName, "file");
        Map<String, Object> extensionMap = FileUtil.getRemoteExtensionWithTime(imMessage);
        imMessage.setRemoteExtension(extensionMap);
        return imMessage;
    }

    public static IMMessage createNamedImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        IMMessage imMessage = MessageBuilder.createImageMessage(sessionId, sessionType, file, displayName, "file");
        return imMessage;
    }

    /**
     * Like createNamedFileMessage, but with FileUtil's time-stamped remote extension attached.
     */
    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        File showFile = file;
        IMMessage fileMessage = MessageBuilder.createFileMessage(sessionId, sessionType, showFile, displayName, "file");
        Map<String, Object> extensionMap = FileUtil.getRemoteExtensionWithTime(fileMessage);
        fileMessage.setRemoteExtension(extensionMap);
        return fileMessage;
    }

    public static IMMessage createNamedFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        IMMessage fileMessage = MessageBuilder.createFileMessage(sessionId, sessionType, file, displayName, "file");
        return fileMessage;
    }

    /**
     * Files of 10 MiB (10485760 bytes) or more are sent as plain file messages, smaller ones as
     * image messages. For example, a 12 MiB photo becomes a file message. No remote extension is
     * added on either path.
     */
    public static IMMessage createMediaMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName, boolean needShowOrig){
        if(file.length() >= 10 * 1024 * 1024) {
            return createNamedFileMessage(sessionId, sessionType, file, displayName);
        }
        else {
            return createNamedImageMessage(sessionId, sessionType, file, displayName);
        }
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               long duration, int width, int height, String displayName,
                                               int thumbDefaultId) {
        IMMessage videoMessage = MessageHelper.createPackMessage(sessionId, sessionType, file, duration, width, height, displayName, thumbDefaultId);
        Map<String, Object> extensionMap = FileUtil.getRemoteExtensionWithTime(videoMessage);
        videoMessage.setRemoteExtension(extensionMap);
        return videoMessage;
    }

    /**
     * Uses the same 10 MiB split as createMediaMessage, but both branches attach the time-stamped
     * extension. A small image sent with needShowOrig also records its byte size under
     * "orImageSize". For example, a 3145728-byte image with needShowOrig stores
     * orImageSize=3145728.
     */
    public static IMMessage createMediaMessageWithSize(String sessionId, SessionTypeEnum sessionType, File file, String displayName, boolean needShowOrig){
        IMMessage imMessage;
        Map<String, Object> extensionMap;
        if(file.length() >= 10 * 1024 * 1024) {
            imMessage = MessageBuilder.createFileMessage(sessionId, sessionType, file, displayName, "file");
            extensionMap = FileUtil.getRemoteExtensionWithTime(imMessage);
        }
        else {
            imMessage = MessageBuilder.createImageMessage(sessionId, sessionType, file, displayName, "file");
            extensionMap = FileUtil.getRemoteExtensionWithTime(imMessage);
            if (needShowOrig) {
                extensionMap.put("orImageSize", file.length());
            }
        }
        imMessage.setRemoteExtension(extensionMap);
        return imMessage;
    }

    /**
     * A missing or null file yields an empty MediaInfo (null name, zero sizes). Any missing or
     * unparsable metadata is caught, and fields not yet assigned keep their defaults. The
     * retriever is released in the finally block on every path.
     */
    public static MediaInfo readMediaInfo(File file) {
        MediaInfo result = new MediaInfo();

        if ((file == null) || !file.exists()) {
            return result;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getPath());
            // 视频宽度
            int videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            // 视频高度
            int videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // 视频时长(ms)
            long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // 视频角度
            String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int width;
            int height;
            int rotated = 0;
            // For 90 and 270 the stored frame is sideways, so width and height are swapped to give
            // the displayed size. For example, 1920x1080 tagged "90" yields width 1080, height
            // 1920. The rotated value is 2 only for "270" and 0 otherwise.
            switch (rotation) {
                case "0":
                    width = videoWidth;
                    height = videoHeight;
                    rotated = 0;
                    break;
                case "90":
                    width = videoHeight;
                    height = videoWidth;
                    rotated = 0;
                    break;
                case "180":
                    width = videoWidth;
                    height = videoHeight;
                    rotated = 0;
                    break;
                case "270":
                    width = videoHeight;
                    height = videoWidth;
                    rotated = 2;
                    break;
                default:
                    width = videoWidth;
                    height = videoHeight;
                    break;
            }
            result.fileName = file.getName();
            result.width = width;
            result.height = height;
            result.duration = duration;
            result.rotation = rotated;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Plain result holder filled by readMediaInfo. Duration is in milliseconds, and rotation holds
     * the rotated code, not degrees.
     */
    public static class MediaInfo {
        public String fileName;
        public int width;
        public int height;
        public long duration;
        public int rotation;
    }

}
