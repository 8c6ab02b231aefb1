// Local stand-in for the IM SDK (AVChatRecordState): how a call that a record message tells of ended.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatRecordState {
    Success,
    Missed,
    Canceled,
    Rejected
}
