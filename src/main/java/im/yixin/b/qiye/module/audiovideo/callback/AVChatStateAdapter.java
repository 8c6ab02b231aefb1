/*
 * Gives every AVChatStateObserver callback declared here a do-nothing body, so a listener can
 * extend this class and override only the events it cares about. The void callbacks are empty, and
 * the three filter callbacks return a constant false. No state is kept, and no call order is
 * needed, since every method ignores its arguments.
 */
package im.yixin.b.qiye.module.audiovideo.callback;

import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;

import java.util.Map;
import java.util.Set;

/**
 * Subclasses should override only what they handle; any callback left alone is dropped silently,
 * including errors such as a server disconnect or a device event.
 */
public class AVChatStateAdapter implements AVChatStateObserver {
    @Override
    public void onUserJoined(String s) {

    }

    @Override
    public void onUserLeave(String s, int i) {

    }

    @Override
    public void onCallEstablished() {

    }

    @Override
    public void onAudioRecordingCompletion(String s) {

    }

    @Override
    public void onAudioMixingEvent(int i) {

    }

    @Override
    public void onAudioEffectPlayEvent(int i, int i1) {

    }

    @Override
    public void onAudioEffectPreload(int i, int i1) {

    }

    @Override
    public void onAudioMixingProgressUpdated(long l, long l1) {

    }

    @Override
    public void onVideoFrameResolutionChanged(String s, int i, int i1, int i2) {

    }

    @Override
    public void onNetworkQuality(String s, int i, AVChatNetworkStats avChatNetworkStats) {

    }

    @Override
    public void onAudioRecordingStart(String s) {

    }

    /**
     * Returns false without touching the frame or the flag; a subclass that filters video must
     * override this instead of calling super.
     */
    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean b) {
        return false;
    }

    /**
     * Leaves outputFrame and outParam unset and returns false; an override that fills outputFrame
     * should also return its own result rather than this constant.
     */
    @Override
    public boolean onVideoFrameFilter(VideoFrame inputFrame, VideoFrame[] outputFrame, VideoFilterParameter outParam) {
        return false;
    }

    @Override
    public void onFirstVideoFrameRendered(String s) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String s) {

    }

    @Override
    public void onDisconnectServer(int i) {

    }

    @Override
    public void onLiveEvent(int i) {

    }

    @Override
    public void onJoinedChannel(int i, String s, String s1, int i1) {

    }

    @Override
    public void onRemotePublishVideo(String s, int[] ints) {

    }

    @Override
    public void onRemoteUnpublishVideo(String s) {

    }

    @Override
    public void onSubscribeAudioResult(int i) {

    }

    @Override
    public void onUnsubscribeAudioResult(int i) {

    }

    @Override
    public void onSubscribeVideoResult(String s, int i, int i1) {

    }

    @Override
    public void onUnsubscribeVideoResult(String s, int i, int i1) {

    }

    @Override
    public void onVideoFpsReported(String s, int i) {

    }

    /**
     * The speaker map and the int are ignored; an override gets the map the SDK supplies and
     * should not assume it is non-empty.
     */
    @Override
    public void onReportSpeaker(Map<String, Integer> map, int i) {

    }

    @Override
    public void onPublishVideoResult(int i) {

    }

    @Override
    public void onUnpublishVideoResult(int i) {

    }

    @Override
    public void onProtocolIncompatible(int compatibleStatus) {

    }

    @Override
    public void onConnectionTypeChanged(int netType) {

    }

    @Override
    public void onAudioDeviceChanged(int device, Set<Integer> availableDevices, boolean isForce) {

    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {

    }

    /**
     * Returns false and leaves the audio frame as it was; override it to inspect or change
     * captured audio.
     */
    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        return false;
    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onAVRecordingCompletion(String filePath, String account) {

    }

    @Override
    public void onAVRecordingStart(String filePath, String account) {

    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String filePath) {

    }

    @Override
    public void onSessionStats(AVChatSessionStats sessionStats) {

    }

    /**
     * The last callback; like the rest, it swallows the code and the description, so errors are
     * only seen if a subclass overrides this.
     */
    @Override
    public void onDeviceEvent(int code, String desc) {

    }
}
