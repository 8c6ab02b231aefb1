/*
 * Converts chat messages into the MergeMsg records a merged forward sends, and turns those records
 * back into short display text. toMergeMsgsInfo wraps a title and runs each message through
 * toMergeMsg. toMergeMsg picks a numeric type code (mt) and a content value (c) from the message
 * type and, for custom messages, from the attachment class. describeMergeMsg reads the same codes
 * back, so a code added or changed in one method must be matched in the other. isForwardable
 * separately reports which message kinds may be forwarded, and nothing is kept between calls.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.util.NumberParseUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.attachment.FolderAttachment;
import im.yixin.b.qiye.module.session.attachment.UrlShareAttachment;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.model.CloudFileForwardModel;
import im.yixin.b.qiye.module.session.model.FolderModel;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 用于消息转发,生成对应于服务器定义格式的消息格式

public class MergeMsgHelper {
	/**
	 * Returns null for a null list. The output keeps the input order and size. Each message is
	 * converted with no display name, so every sender name comes from the contact cache, and a
	 * null element becomes a null entry.
	 */
	public static MergeMsgsInfo toMergeMsgsInfo(List<IMMessage> messages, String title) {
		if(messages == null) {
			return null;
		}
		
		MergeMsgsInfo ret = new MergeMsgsInfo();
		ret.setTitle(title);
		List<MergeMsg> msgList = new ArrayList<>(messages.size());
		int size = messages.size();
		for(int i = 0; i < size; i++){
			msgList.add(toMergeMsg(messages.get(i), null));
		}
		
		ret.setData(msgList);
		
		return ret;
	}
	
	/**
	 * Returns null for a null message. Fills in the sender account and name, a time in seconds,
	 * the type code and the content. The content stays unset when an image or file message lacks
	 * an attachment of the expected class, or when a link attachment has no link.
	 */
	public static MergeMsg toMergeMsg(IMMessage message, String showName) {
		if(message == null) {
			return null;
		}
		
		MergeMsg ret = new MergeMsg();
		// A null or empty showName falls back to the real name cached for the sender account.
		showName = TextUtils.isEmpty(showName)? ContactsDataCache.getInstance().getContactRealName(message.getFromAccount()):showName;
		ret.setUid(message.getFromAccount());
		ret.setNa(showName);
		// Message time is in milliseconds, and integer division keeps whole seconds, so 2500
		// becomes 2.
		ret.setT(message.getTime() / 1000);
		// Type codes written here are 0 for text or fixed tip text, 1 for image, 6 for file or
		// cloud file, 102 for link, 103 for folder, 3 for pack, and -1 for anything unrecognised.
		switch (message.getMsgType()) {
			case text: // 文本和表情
				ret.setMt(0);
				ret.setC(StringUtils.formatContent(message.getContent()));
				break;
			case image: // 图片
				ret.setMt(1);
				if(message.getAttachment() != null && message.getAttachment() instanceof ImageAttachment) {
					ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", imageAttachment.getDisplayName());
					jsonObject.put("url", imageAttachment.getUrl());
					Map<String, Object> remoteExtension = message.getRemoteExtension();
					if(remoteExtension != null) {
						// "ct" goes through String.valueOf and parseLongValue, so it is written as
						// a long whatever type the extension held, while "et" is copied unchanged.
						if(remoteExtension.containsKey("ct")) {
							jsonObject.put("ct", NumberParseUtils.parseLongValue(String.valueOf(remoteExtension.get("ct"))));
						}
						if(remoteExtension.containsKey("et")) {
							jsonObject.put("et", remoteExtension.get("et"));
						}
					}
					ret.setC(jsonObject);
				}
				break;
			case file: // 文件
				ret.setMt(6);
				if(message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
					FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("filename", fileAttachment.getDisplayName());
					jsonObject.put("size", fileAttachment.getSize());
					jsonObject.put("url", fileAttachment.getUrl());
					Map<String, Object> remoteExtension = message.getRemoteExtension();
					if(remoteExtension != null) {
						if(remoteExtension.containsKey("ct")) {
							jsonObject.put("ct", NumberParseUtils.parseLongValue(String.valueOf(remoteExtension.get("ct"))));
						}
						if(remoteExtension.containsKey("et")) {
							jsonObject.put("et", remoteExtension.get("et"));
						}
					}
					
					ret.setC(jsonObject);
				}				
				break;
			case custom:
				// Each custom branch ends with its own break. Here the break sits outside the null
				// check, so a link attachment with no link still stops here with mt 102 and no
				// content.
				if(message.getAttachment() != null && message.getAttachment() instanceof UrlShareAttachment) { // 分享链接
					ret.setMt(102);
					UrlShare urlShare = ((UrlShareAttachment) message.getAttachment()).getLink();
					if(urlShare != null) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("title", urlShare.getTitle());
						jsonObject.put("desc", urlShare.getDesc());
						jsonObject.put("img", urlShare.getImg());
						jsonObject.put("url", urlShare.getUrl());
						ret.setC(jsonObject);
					}					
                    break;
				}
				
				// Emoji and location attachments become text entries (mt 0) holding a fixed string
				// resource, which describeMergeMsg later returns as is.
				if(message.getAttachment() != null && message.getAttachment() instanceof EmojiAttachment) { //表情
					ret.setMt(0);
					ret.setC(AppState.getStringRes(R.string.auto_gen_stringid224));
					break;
				}
				
				if(message.getAttachment() != null && message.getAttachment() instanceof LocationAttachment) { // 地理位置
					ret.setMt(0);
					ret.setC(AppState.getStringRes(R.string.location_msg_tip));
					break;
				}
				
				// A forwarded cloud file reuses the plain file code 6 and the same filename, size
				// and url keys, but carries no ct or et.
				if(message.getAttachment() != null && message.getAttachment() instanceof CloudFileForwardAttachment) { // 云盘文件转发
					ret.setMt(6);
					CloudFileForwardModel cloudFileData = ((CloudFileForwardAttachment) message.getAttachment()).getData();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("filename", cloudFileData.getName());
					jsonObject.put("size", cloudFileData.getSize());
					jsonObject.put("url", cloudFileData.getUrl());
					ret.setC(jsonObject);
					break;
				}
				
				if(message.getAttachment() != null && message.getAttachment() instanceof FolderAttachment) { // 云盘文件夹
					ret.setMt(103);
					FolderModel folderData = ((FolderAttachment) message.getAttachment()).getFolderData();
					JSONObject jsonObject = new JSONObject();
					// A folder with no data still gets an empty JSON object as its content.
					if(folderData != null) {
						jsonObject.put("name", folderData.getName());
						jsonObject.put("filename", folderData.getName());
						jsonObject.put("size", folderData.getSize());
						jsonObject.put("zipSize", folderData.getZipSize());
						jsonObject.put("ext", folderData.getExt());
						jsonObject.put("url", folderData.getUrl());
					}
					ret.setC(jsonObject);
					break;
				}
				
				if(message.getAttachment() != null && message.getAttachment() instanceof VideoAttachment2) { // 资源包
					ret.setMt(3);
					// The pack attachment builds its own JSON, and ct and et are added onto that
					// object the same way as for images and files.
					JSONObject jsonObject = ((VideoAttachment2) message.getAttachment()).createPackData();
					Map<String, Object> remoteExtension = message.getRemoteExtension();
					if(remoteExtension != null) {
						if(remoteExtension.containsKey("ct")) {
							jsonObject.put("ct", NumberParseUtils.parseLongValue(String.valueOf(remoteExtension.get("ct"))));
						}
						if(remoteExtension.containsKey("et")) {
							jsonObject.put("et", remoteExtension.get("et"));
						}
					}
					ret.setC(jsonObject);
					break;
				}
				
			// Reached by every message type without a case above. Custom messages whose attachment
			// matched none of the checks also fall through to here, since each custom branch only
			// breaks when it matches.
			default: 
				ret.setC(AppState.getStringRes(R.string.auto_gen_stringid273));
				ret.setMt(-1);
				break;
		}
		
		return ret;
	}
	
	/**
	 * Returns null for null input. Code 0 returns the content's own text, which is either the
	 * formatted message text or the fixed emoji or location string. Code -1 and any unlisted code
	 * share one fallback resource.
	 */
	public static String describeMergeMsg(MergeMsg msg) {
		if(msg == null) {
			return null;
		}
		switch(msg.getMt()) {
		case 0: // 文本和表情
			return msg.getC().toString();
		case 1: // 图片
			return AppState.getStringRes(R.string.auto_gen_stringid215);
		case 6: // 文件
			return AppState.getStringRes(R.string.auto_gen_stringid218);
		case 102: // 分享链接
			return AppState.getStringRes(R.string.auto_gen_stringid274);
		case 103: // 云盘文件夹
			return AppState.getStringRes(R.string.folder_msg_tip);
		case 3: // 资源包
			return AppState.getStringRes(R.string.auto_gen_stringid216);
		case -1: // 未解析消息
			return AppState.getStringRes(R.string.auto_gen_stringid275);
		default: 
			return AppState.getStringRes(R.string.auto_gen_stringid275);
		}
	}
	
	// 是否可以向外转发
	public static boolean isForwardable(IMMessage message) {
		if(message == null) {
			return false;
		}
		
		MsgTypeEnum type = message.getMsgType();
		
		// Text, video, image and file pass on type alone. A custom message passes only with one of
		// the listed attachment classes, and an emoji attachment is excluded when
		// FileUtil.isTiffEmoji reports true.
		return type == MsgTypeEnum.text || // 文本和表情
				type == MsgTypeEnum.video || // 视频
				type == MsgTypeEnum.image || // 图片
				type == MsgTypeEnum.file || // 文件
				(type == MsgTypeEnum.custom && message.getAttachment() instanceof EmojiAttachment && !FileUtil.isTiffEmoji(message)) || // 表情
				(type == MsgTypeEnum.custom && message.getAttachment() instanceof UrlShareAttachment) || //分享链接
				(type == MsgTypeEnum.custom && message.getAttachment() instanceof CloudFileForwardAttachment) || // 云盘文件转发
				(type == MsgTypeEnum.custom && message.getAttachment() instanceof LocationAttachment) || // 地理位置
				(type == MsgTypeEnum.custom && message.getAttachment() instanceof FolderAttachment) || // 云盘文件夹
				(type == MsgTypeEnum.custom && message.getAttachment() instanceof VideoAttachment2); // 资源包
	}
}
