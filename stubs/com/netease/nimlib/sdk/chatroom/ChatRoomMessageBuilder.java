// Local stand-in for the IM SDK (ChatRoomMessageBuilder): builds messages of a chat room session.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NimMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatRoomMessageBuilder {

    /**
     * Returns a plain NimMessage typed only as IMMessage, where the real builder returns a
     * ChatRoomMessage.
     */
    public static IMMessage createChatRoomTextMessage(String roomId, String text) {
        NimMessage m = new NimMessage(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static IMMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        NimMessage m = new NimMessage(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.custom);
        m.setAttachment(attachment);
        return m;
    }
}
