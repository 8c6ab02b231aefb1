// Local stand-in for the IM SDK (AVChatAttachment): the record of a call kept as a message: audio or video, how it ended, its length in seconds.
package com.netease.nimlib.sdk.avchat.model;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class AVChatAttachment implements MsgAttachment {
    private final AVChatType type;
    private final AVChatRecordState state;
    private final int duration;
    private final boolean multiUser;

    public AVChatAttachment(AVChatType type, AVChatRecordState state, int duration, boolean multiUser) {
        this.type = type;
        this.state = state;
        this.duration = duration;
        this.multiUser = multiUser;
    }

    public AVChatType getType() {
        return type;
    }

    public AVChatRecordState getState() {
        return state;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        json.put("type", type.getValue());
        json.put("state", state.name());
        json.put("duration", duration);
        json.put("multiUser", multiUser);
        return json.toJSONString();
    }
}
