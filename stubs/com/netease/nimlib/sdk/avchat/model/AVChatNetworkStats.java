// Local stand-in for the IM SDK (AVChatNetworkStats): network figures of a call; the stand-in engine carries no media, so it makes none.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNetworkStats {
}
