package im.yixin.b.qiye.module.audiovideo.controller;

import android.os.SystemClock;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.b.qiye.module.audiovideo.callback.CloseListener;
import im.yixin.b.qiye.module.audiovideo.callback.ResultCallback;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.module.audiovideo.AVChatManager2;

/**
 * Runs one one-to-one call on the call engine: start, answer, hang up, mute, speaker and the
 * switch to video. It keeps the call's data and the time the call was connected.
 */
public class AVChatController {

    private static final String TAG = "AVChatController";

    /**
     * Control command agreeing to a peer's audio-to-video request (the screen sends 7 to refuse).
     */
    public static final byte CONTROL_AUDIO_TO_VIDEO_AGREE = 6;

    private AVChatData currentCallData;
    private boolean muted;
    private boolean speakerOn;
    /**
     * SystemClock.elapsedRealtime() when the call connected; 0 until then.
     */
    private long connectedAt;
    /**
     * The call is over; hanging up again does nothing.
     */
    private boolean ended;

    public AVChatController(AVChatData callData) {
        this.currentCallData = callData;
    }

    public AVChatData getCurrentCallData() {
        return currentCallData;
    }

    /**
     * Calls account; the callback gets the new call's data, or the failure.
     */
    public void startCall(String account, AVChatType type, final ResultCallback<AVChatData> callback) {
        AVChatManager.getInstance().enableRtc();
        AVChatManager2.getInstance().setActive(true);
        AVChatManager.getInstance().call2(account, type, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code) {
                Logger.info(TAG, "call failed " + code);
                release();
                callback.onFailure(code, "call failed");
            }

            @Override
            public void onException(Throwable exception) {
                Logger.info(TAG, "call exception " + exception);
                release();
                callback.onFailure(-1, String.valueOf(exception));
            }
        });
    }

    /**
     * The outgoing call is placed: its data becomes the current call.
     */
    public void onCallAccepted(AVChatData data) {
        currentCallData = data;
        AVChatManager2.getInstance().setChatId(String.valueOf(data.getChatId()));
    }

    /**
     * Answers the current incoming call.
     */
    public void acceptCall(AVChatType type, final ResultCallback<Void> callback) {
        if (currentCallData == null) {
            callback.onFailure(-1, "no call");
            return;
        }
        AVChatManager.getInstance().enableRtc();
        AVChatManager2.getInstance().setActive(true);
        AVChatManager2.getInstance().setChatId(String.valueOf(currentCallData.getChatId()));
        AVChatManager.getInstance().accept2(currentCallData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code) {
                Logger.info(TAG, "accept failed " + code);
                release();
                callback.onFailure(code, "accept failed");
            }

            @Override
            public void onException(Throwable exception) {
                Logger.info(TAG, "accept exception " + exception);
                release();
                callback.onFailure(-1, String.valueOf(exception));
            }
        });
    }

    /**
     * The call is connected: the call timer counts from now.
     */
    public void onCallEstablished() {
        if (connectedAt == 0) {
            connectedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Base of the call timer, on the SystemClock.elapsedRealtime() clock a Chronometer uses.
     */
    public long getBaseTime() {
        return connectedAt != 0 ? connectedAt : SystemClock.elapsedRealtime();
    }

    /**
     * Ends the call; type 0 is a hang-up, 2 a refused incoming call.
     */
    public void hangUp(int type) {
        if (ended) {
            return;
        }
        Logger.info(TAG, "hang up, type " + type);
        if (currentCallData != null) {
            AVChatManager.getInstance().hangUp2(currentCallData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onFailed(int code) {
                    Logger.info(TAG, "hang up failed " + code);
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.info(TAG, "hang up exception " + exception);
                }
            });
        }
        release();
    }

    /**
     * The call is over (ended here or by the peer): the engine and the busy flag are let go.
     */
    public void release() {
        if (ended) {
            return;
        }
        ended = true;
        AVChatManager.getInstance().disableRtc();
        AVChatManager2.getInstance().setActive(false);
    }

    public void toggleMute() {
        muted = !muted;
        AVChatManager.getInstance().muteLocalAudio(muted);
    }

    public boolean isMuted() {
        return muted;
    }

    public void toggleSpeaker() {
        speakerOn = !speakerOn;
        AVChatManager.getInstance().setSpeaker(speakerOn);
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Agrees to the peer's switch to video. If the command cannot be sent, the call screen is
     * closed through closeListener.
     */
    public void acceptAudioToVideo(final CloseListener closeListener) {
        if (currentCallData == null) {
            closeListener.onClose();
            return;
        }
        AVChatManager.getInstance().sendControlCommand(currentCallData.getChatId(), CONTROL_AUDIO_TO_VIDEO_AGREE,
                new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        AVChatManager.getInstance().enableVideo();
                        AVChatManager.getInstance().startVideoPreview();
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.info(TAG, "agree audio to video failed " + code);
                        closeListener.onClose();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.info(TAG, "agree audio to video exception " + exception);
                        closeListener.onClose();
                    }
                });
    }
}
