package im.yixin.b.qiye.module.audiovideo.constant;

/**
 * What the audio call screen is waiting for the user to answer.
 */
public enum AudioCallState {
    /**
     * 收到语音来电
     */
    INCOMING_AUDIO_CALLING,
    /**
     * 收到音频切到视频请求
     */
    INCOMING_AUDIO_TO_VIDEO
}
