// Local stand-in for the IM SDK (AVChatAudioFrame): an audio frame handed to a filter; the stand-in engine carries no media, so it makes none.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
