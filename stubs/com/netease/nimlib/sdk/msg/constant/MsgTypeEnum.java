// Local stand-in for the IM SDK (MsgTypeEnum): the kinds of message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(0, ""),
    image(1, "\u56fe\u7247"),
    audio(2, "\u8bed\u97f3"),
    video(3, "\u89c6\u9891"),
    location(4, ""),
    file(6, "\u6587\u4ef6"),
    notification(5, ""),
    tip(10, ""),
    custom(100, "");

    private final int value;
    private final String sendMessageTip;

    MsgTypeEnum(int value, String sendMessageTip) {
        this.value = value;
        this.sendMessageTip = sendMessageTip;
    }

    public int getValue() {
        return value;
    }

    /** The word shown in place of the content for a media message; empty for the others. */
    public String getSendMessageTip() {
        return sendMessageTip;
    }
}
