// Local stand-in for the IM SDK (MessageBuilder): builds the messages the app sends, saves or queries with.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.NimMessage;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        NimMessage m = new NimMessage(sessionId, sessionType, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return new NimMessage(sessionId, sessionType, MsgTypeEnum.tip);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        NimMessage m = new NimMessage(sessionId, sessionType, MsgTypeEnum.custom);
        m.setAttachment(attachment);
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment) {
        IMMessage m = createCustomMessage(sessionId, sessionType, attachment);
        m.setContent(content);
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment, CustomMessageConfig config) {
        IMMessage m = createCustomMessage(sessionId, sessionType, content, attachment);
        m.setConfig(config);
        return m;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               String displayName, String nosTokenSceneKey) {
        NimMessage m = new NimMessage(sessionId, sessionType, MsgTypeEnum.image);
        ImageAttachment a = new ImageAttachment();
        fill(a, file, displayName, nosTokenSceneKey);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        a.setWidth(Math.max(bounds.outWidth, 0));
        a.setHeight(Math.max(bounds.outHeight, 0));
        m.setAttachment(a);
        return m;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               String nosTokenSceneKey) {
        NimMessage m = new NimMessage(sessionId, sessionType, MsgTypeEnum.audio);
        AudioAttachment a = new AudioAttachment();
        fill(a, file, null, nosTokenSceneKey);
        a.setDuration(duration);
        m.setAttachment(a);
        return m;
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                              String displayName, String nosTokenSceneKey) {
        NimMessage m = new NimMessage(sessionId, sessionType, MsgTypeEnum.file);
        FileAttachment a = new FileAttachment();
        fill(a, file, displayName, nosTokenSceneKey);
        m.setAttachment(a);
        return m;
    }

    /** A message that is never stored: it only marks a session and a time to query from. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return NimMessage.anchor(sessionId, sessionType, time);
    }

    /** A new message to the given session with the content and a copy of the attachment of the original. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        NimMessage m = new NimMessage(sessionId, sessionType, message.getMsgType());
        m.setContent(message.getContent());
        m.setAttachment(NimStore.get().copyAttachment(message.getAttachment()));
        if (message.getRemoteExtension() != null) {
            m.setRemoteExtension(new HashMap<>(message.getRemoteExtension()));
        }
        if (message.getConfig() != null) {
            m.setConfig(message.getConfig());
        }
        return m;
    }

    private static void fill(FileAttachment a, File file, String displayName, String nosTokenSceneKey) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        a.setPath(file.getPath());
        a.setSize(file.length());
        a.setDisplayName(displayName == null ? name : displayName);
        a.setExtension(dot < 0 ? null : name.substring(dot + 1));
        a.setNosTokenSceneKey(nosTokenSceneKey);
    }
}
