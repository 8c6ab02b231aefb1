/*
 * Static helpers that classify chat messages by delivery status and attachment class, and build
 * file names for saved images and videos. Other helpers create messages locally instead of sending
 * them: drafts, team audio/video call records and pack messages. isSendableMessage combines
 * several of the attachment checks with the status check and a view-holder lookup. The draft
 * builders mark a message with a local extension key that isDraftMessage reads back, so the key
 * must stay the same in all three places. No state is kept between calls.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.audiovideo.teamchat.TeamAVChatAttachment;
import im.yixin.b.qiye.module.audiovideo.teamchat.TeamAVChatData;
import im.yixin.b.qiye.module.session.attachment.AppAideAttachment;
import im.yixin.b.qiye.module.session.attachment.CloudDiskAttachment;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.attachment.FolderAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.session.attachment.QuestionAttachment;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.session.attachment.WorkFlowAttachment;
import im.yixin.b.qiye.module.session.attachment.WorkLogAttachment;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.message.ViewHolderRegistry;
import im.yixin.b.qiye.module.session.message.UnknownViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息辅助类。
 *
 */
public class MessageHelper {
	
	/**
	 * Only success, read and unread count as delivered. The status must not be null, because a
	 * switch on a null enum throws NullPointerException.
	 */
	public static final boolean isDeliveredStatus(final MsgStatusEnum status) {
		switch (status) {
		case success:
		case read:
		case unread:
			return true;
		default:
			return false;
		}
	}
	
	// 识别表情TIP
	public static final boolean isTipAttachment(final MsgAttachment attachment) {
        // Any EmojiAttachment counts as a tip, and isSendableMessage and isIncomingTip both depend
        // on this.
        return (attachment != null && attachment instanceof EmojiAttachment);
    }

	// 识别本地通知
    public static final boolean isLocalTipAttachment(final MsgAttachment attachment) {
        return (attachment != null && attachment instanceof CloudDiskAttachment);
    }
    
    // 识别云盘文件转发
    public static final boolean isCloudFileAttachment(final MsgAttachment attachment) {
        return (attachment != null && attachment instanceof CloudFileForwardAttachment);
    }
    
    // 识别云盘文件夹
    public static final boolean isFolderAttachment(final MsgAttachment attachment) {
        return (attachment != null && attachment instanceof FolderAttachment);
    }
    
    // 识别可发送的消息
    public static final boolean isSendableMessage(IMMessage message) {
        // The message must not be null. Every condition must hold: the status must be delivered,
        // and the registered view holder must not be UnknownViewHolder. Emoji, cloud-disk,
        // work-log, AV chat, workflow, location and new-OA attachments are excluded. The && chain
        // stops at the first failing check.
        return (isDeliveredStatus(message.getStatus())) &&
                (!isTipAttachment(message.getAttachment())) &&
                (ViewHolderRegistry.getViewHolderClass(message) != UnknownViewHolder.class) &&
                (!isLocalTipAttachment(message.getAttachment())) &&
                (!isReplyAttachment(message.getAttachment())) &&
                (!isAvChatAttachment(message.getAttachment())) &&
                (!isTeamAttachment(message.getAttachment())) &&
                (!isLocationAttachment(message.getAttachment())) && (!isNewOaAttachment(message.getAttachment()));
    }

    // 识别地理位置
    public static boolean isLocationAttachment(final MsgAttachment attachment) {
        return (attachment != null && attachment instanceof LocationAttachment);
    }

	// 识别工作日志
	public static boolean isReplyAttachment(final MsgAttachment attachment) {
		return (attachment != null && attachment instanceof WorkLogAttachment);
	}

    // 识别音视频会话 TIP消息
    public static boolean isAvChatAttachment(final MsgAttachment attachment) {
        return (attachment != null && attachment instanceof AVChatAttachment);
    }

    // 识别工作流
	public static boolean isTeamAttachment(final MsgAttachment attachment) {
		return (attachment != null && attachment instanceof WorkFlowAttachment);
	}

	// 未知消息提醒
	public static boolean isUnknownAttachment(final MsgAttachment attachment) {
		return (attachment != null && attachment instanceof QuestionAttachment);
	}

	// 识别新OA消息
	public static boolean isNewOaAttachment(final MsgAttachment attachment) {
		// An AppAideAttachment matches only when its aide data reports new OA; other
		// AppAideAttachment instances do not match.
		return (attachment != null && attachment instanceof AppAideAttachment && ((AppAideAttachment) attachment).getAppAide().isNewOA());
	}
	
	// 识别资源包消息(复用VideoAttachment2)
	public static boolean isPackAttachment(final MsgAttachment attachment) {
		return (attachment != null && attachment instanceof VideoAttachment2);
	}
	
	// 识别多媒体消息
	public static boolean isMediaAttachment(final MsgAttachment attachment) {
		return (attachment != null && attachment instanceof MergeMsgsAttachment);
	}
	
    // 识别附加型TIP消息
    public static final boolean isIncomingTip(IMMessage message) {
        // Emoji tips count only on received messages, so outgoing ones return false.
        return (isTipAttachment(message.getAttachment())) && (message.getDirect() == MsgDirectionEnum.In);
    }

    // 构建图片文件名
    public static final String buildImageFileName(IMMessage message, String extension) {
        if(message == null) {
        	return null;
        }
    	
    	// A time of zero or below falls back to the current clock, so a message without a time
    	// still yields a name.
    	long time = (message.getTime() > 0L) ? message.getTime() : System.currentTimeMillis();

        // SimpleDateFormat is not thread-safe, so each call builds its own. It formats in the
        // default time zone, down to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        StringBuffer sb = new StringBuffer();
        // A dot is added before the extension, so pass the extension without one. For example,
        // "png" gives image[<14 digits>].png, while ".png" would give "..png". A null or empty
        // extension uses jpg.
        sb.append("image[").append(sdf.format(time)).append("]").append('.').append(TextUtils.isEmpty(extension) ? "jpg" : extension);

        return sb.toString();
    }

    /**
     * Uses the same naming as buildImageFileName with a fixed mp4 extension. Two messages whose
     * times fall in the same second get the same name.
     */
    public static final String buildVideoFileName(IMMessage message) {
        if(message == null) {
        	return null;
        }
    	
    	long time = (message.getTime() > 0L) ? message.getTime() : System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        StringBuffer sb = new StringBuffer();
        sb.append("video[").append(sdf.format(time)).append("]").append('.').append("mp4");

        return sb.toString();
    }

    // 创建草稿消息
    public static IMMessage createDraftTextMessage(final String sessionId, final SessionTypeEnum sessionType,
                                                   final String text, final long time) {
        // The draft status fails isDeliveredStatus, so isSendableMessage rejects drafts. Unread
        // counting is turned off so the draft does not raise the unread count. The local extension
        // flag is what isDraftMessage checks.
        IMMessage draft = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        draft.setStatus(MsgStatusEnum.draft);

        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        draft.setConfig(config);

        Map<String, Object> localExt = new HashMap<>();
        localExt.put("draft_msg_for_temp", true);
        draft.setLocalExtension(localExt);

        return draft;
    }

    /**
     * Applies the same draft marking as createDraftTextMessage, but for a custom attachment.
     */
    public static IMMessage createDraftCustomMessage(final String sessionId, final SessionTypeEnum sessionType,
                                                   MsgAttachment attachment) {
        IMMessage draft = MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);
        draft.setStatus(MsgStatusEnum.draft);

        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        draft.setConfig(config);

        Map<String, Object> localExt = new HashMap<>();
        localExt.put("draft_msg_for_temp", true);
        draft.setLocalExtension(localExt);

        return draft;
    }

    public static boolean isDraftMessage(IMMessage im) {
        if (im == null) {
            return false;
        }

        // A message with no local extension, or without the draft key, is not a draft.
        if (im.getLocalExtension() == null || !im.getLocalExtension().containsKey("draft_msg_for_temp")) {
            return false;
        }

        // The cast assumes the value was stored as a Boolean, as both draft builders store it.
        return (Boolean) im.getLocalExtension().get("draft_msg_for_temp");
    }

    /**
     * Builds a P2P custom message whatever the session is, marks it successful, and stores it only
     * locally through MsgService.saveMessageToLocal with notify set. Returns the SDK future.
     */
    public static InvocationFuture<Void> saveAttachmentToLocal(MsgAttachment attachment, String sessionId) {
        IMMessage im = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, attachment);
        im.setStatus(MsgStatusEnum.success);

        return NIMClient.getService(MsgService.class).saveMessageToLocal(im, true);
    }

    /**
     * Builds a team call record with only the type and media type set. Its success status makes
     * isDeliveredStatus treat it as delivered, though it is never sent here.
     */
    public static IMMessage createAvCallMessage(String sessionId, int type, int mediaType) {
        TeamAVChatAttachment avChatAttachment = new TeamAVChatAttachment();
        TeamAVChatData avData = new TeamAVChatData();
    	avData.setType(type);
    	avData.setMediaType(mediaType);
        avChatAttachment.setData(avData);
        IMMessage im = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.Team, avChatAttachment);
        im.setStatus(MsgStatusEnum.success);
        return im;
    }

    /**
     * Same as createAvCallMessage, but also carries the call's total time and the participant
     * accounts.
     */
    public static IMMessage createAvCallMessageWithAccounts(String sessionId, int type, int mediaType, long totalTime, List<String> accounts) {
        TeamAVChatAttachment avChatAttachment = new TeamAVChatAttachment();
        TeamAVChatData avData = new TeamAVChatData();
    	avData.setType(type);
    	avData.setMediaType(mediaType);
    	avData.setTotalTime(totalTime);
    	avData.setAccounts(accounts);
        avChatAttachment.setData(avData);
        IMMessage im = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.Team, avChatAttachment);
        im.setStatus(MsgStatusEnum.success);
        return im;
    }
    
    /**
     * Returns null when the file is null or does not exist.
     */
    public static IMMessage createPackMessage(String sessionId, SessionTypeEnum type, File file, long duration, int width, int height, String displayName, int rotate) {
    	if(file == null || !file.exists()) {
    		return null;
    	}
    	
    	// Size and file length both come from file.length(), the duration fills both duration
    	// fields, and the extension is taken from the file name.
    	VideoAttachment2 attachment = new VideoAttachment2();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        attachment.setDuration(duration);
        attachment.setDur(duration);
        attachment.setW(width);
        attachment.setH(height);
        attachment.setDisplayName(displayName);
        attachment.setFileLength(file.length());
        attachment.setRotate(rotate);
        attachment.setExtension(StringUtils.getFileExtension(file.getName()));

        // 生成缩略图
        BitmapBounds.saveThumbnail(file.getPath(), attachment.getThumbPathForSave());
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, type, attachment);
        
    	// The remote extension is derived from the built message, so it can only be set after
    	// createCustomMessage.
    	message.setRemoteExtension(FileUtil.getRemoteExtensionWithTime(message));
		
		return message;
	}
}
