// Local stand-in for the IM SDK (AVChatStateObserver): the call engine's events, as the app's adapter overrides them.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;

import java.util.Map;
import java.util.Set;

/**
 * Declares the call-engine callbacks as one interface with no default methods, so a class that
 * implements it must supply every one, including the three filter callbacks that return a boolean.
 */
public interface AVChatStateObserver {
    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onCallEstablished();

    void onAudioRecordingCompletion(String account);

    void onAudioMixingEvent(int event);

    void onAudioEffectPlayEvent(int effectId, int event);

    void onAudioEffectPreload(int effectId, int result);

    void onAudioMixingProgressUpdated(long progressMs, long durationMs);

    void onVideoFrameResolutionChanged(String account, int width, int height, int rotate);

    void onNetworkQuality(String account, int quality, AVChatNetworkStats stats);

    void onAudioRecordingStart(String filePath);

    boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput);

    boolean onVideoFrameFilter(VideoFrame inputFrame, VideoFrame[] outputFrame, VideoFilterParameter outParam);

    void onFirstVideoFrameRendered(String account);

    void onFirstVideoFrameAvailable(String account);

    void onDisconnectServer(int code);

    void onLiveEvent(int event);

    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onRemotePublishVideo(String account, int[] profiles);

    void onRemoteUnpublishVideo(String account);

    void onSubscribeAudioResult(int result);

    void onUnsubscribeAudioResult(int result);

    void onSubscribeVideoResult(String account, int videoProfile, int result);

    void onUnsubscribeVideoResult(String account, int videoProfile, int result);

    void onVideoFpsReported(String account, int fps);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onPublishVideoResult(int result);

    void onUnpublishVideoResult(int result);

    void onProtocolIncompatible(int compatibleStatus);

    void onConnectionTypeChanged(int netType);

    void onAudioDeviceChanged(int device, Set<Integer> availableDevices, boolean isForce);

    void onLowStorageSpaceWarning(long availableSize);

    boolean onAudioFrameFilter(AVChatAudioFrame frame);

    void onLeaveChannel();

    void onAVRecordingCompletion(String filePath, String account);

    void onAVRecordingStart(String filePath, String account);

    void onTakeSnapshotResult(String account, boolean success, String filePath);

    void onSessionStats(AVChatSessionStats sessionStats);

    void onDeviceEvent(int code, String desc);
}
