/*
 * Maps message attachments to view holder classes. A static table is filled with four SDK
 * attachment types when the class loads and can be extended with register. getViewHolderClass
 * returns fixed classes for text and tip messages. For other messages it walks up from the
 * attachment's class until it finds a registered class, falling back to UnknownViewHolder.
 */
package im.yixin.b.qiye.module.session.message;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

/**
 * ViewHolder注册类
 */
public class ViewHolderRegistry {
	private static HashMap<Class<? extends MsgAttachment>, Class<? extends MessageItemBase>> viewHolderMap = new HashMap<>(); 
	private static Class<? extends MessageItemBase> defaultViewHolderClass;
	
	static {
		register(ImageAttachment.class, PictureMessageHolder.class);
		register(AudioAttachment.class, AudioViewHolder.class);
		register(NotificationAttachment.class, NotificationMessageHolder.class);
		register(FileAttachment.class, FileViewHolder2.class);
	}
	
	/**
	 * 方法简述：注册viewholder类，通过对应的附件类，查找对应的viewholder
	 * @param attach 附件类
	 * @param viewHolder viewholder类
	 */
	public static void register(Class<? extends MsgAttachment> attach, Class<? extends MessageItemBase> viewHolder) {
		// Registering the same attachment class twice replaces the earlier view holder.
		viewHolderMap.put(attach, viewHolder);
	}
	
	/**
	 * 方法简述：设置默认的viewholder类
	 * @param viewHolder 默认的viewholder类
	 */
	public static void setDefaultViewHolderClass(Class<? extends MessageItemBase> viewHolder) {
		defaultViewHolderClass = viewHolder;
	}
	
	public static Class<? extends MessageItemBase> getViewHolderClass(IMMessage message) {
		if (message.getMsgType() == MsgTypeEnum.text) {
			return TextMessageHolder.class;
		} else if (message.getMsgType() == MsgTypeEnum.tip) {
			// Tip messages use the default class when one was set and UnknownViewHolder otherwise;
			// they never consult the table.
			return defaultViewHolderClass == null ? UnknownViewHolder.class : defaultViewHolderClass;
		}

		Class<? extends MessageItemBase> viewHolderClass = null;

		// search through HashMap
		if (message.getAttachment() != null) {
			Class<? extends MsgAttachment> clazz = message.getAttachment().getClass();
			// An unregistered class extending FileAttachment misses, steps to FileAttachment and
			// resolves to FileViewHolder2. A null parent ends the loop and gives
			// UnknownViewHolder.
			while (viewHolderClass == null && clazz != null) {
				viewHolderClass = viewHolderMap.get(clazz);
				if (viewHolderClass == null) {
					// 查找其父类或接口是否注册过
					clazz = getSuperAttachmentClass(clazz);
				}
			}
		}

		return viewHolderClass == null ? UnknownViewHolder.class : viewHolderClass;
	}

	/**
	 * 方法简述：获取注册过的viewholder的数量
	 * @return viewholder的数量
	 */
	public static int getRegisteredCount() {
		// unknown + text + others
		return 2 + viewHolderMap.size();
	}
	
	/**
	 * 方法简述：获取附件类的父类或接口
	 * @param clazz 附件类
	 * @return 父类或接口
	 */
	public static Class<? extends MsgAttachment> getSuperAttachmentClass(Class<? extends MsgAttachment> clazz) {
		// The superclass wins whenever it is an attachment type, so interfaces are examined only
		// when it is not. In that case the first matching interface in getInterfaces order is
		// returned.
		Class<?> superClass = clazz.getSuperclass();
		if (superClass != null && MsgAttachment.class.isAssignableFrom(superClass)) {
			return (Class<? extends MsgAttachment>) superClass;
		}
		for (Class<?> interfaceClass : clazz.getInterfaces()) {
			if (MsgAttachment.class.isAssignableFrom(interfaceClass)) {
				return (Class<? extends MsgAttachment>) interfaceClass;
			}
		}
		return null;
	}
}
