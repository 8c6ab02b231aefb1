package im.yixin.b.qiye.module.audiovideo.audio;

import android.content.Context;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.qiye.common.util.DeviceUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.b.qiye.module.audiovideo.constant.AudioCallState;
import im.yixin.b.qiye.module.audiovideo.controller.AVChatController;
import im.yixin.b.qiye.module.audiovideo.callback.CloseListener;
import im.yixin.b.qiye.module.audiovideo.callback.ResultCallback;
import im.yixin.qiye.R;

/**
 * Drives the audio call screen through incoming, outgoing, connected and audio-to-video request
 * states. Views are bound on first use by any entry point, and button actions are passed to the
 * controller.
 */
public class AudioCallView implements View.OnClickListener, ToggleListener {

    private static final String TAG = AudioCallView.class.getSimpleName();

    // context
    private Context context;
    private View rootView;
    private boolean viewsInitialized = false;
    private String account;
    private String nickname;
    private AVChatData callData;
    private AudioCallState callState;
    private String department;

    // views
    private View hideView;
    private View controlBar;
    private View answerBar;
    private TextView nicknameView;
    private TextView notifyView;
    private Chronometer timer;
    private HeadImageView avatarView;
    private TextView departmentView;

    // buttons(mute, speaker)
    private ToggleButton2 muteButton;
    private ToggleButton2 speakerButton;

    // dialing
    private View hangupView;

    // audio mode
    public boolean muted = false;

    // chatting
    private boolean ringing = false;

    // status
    private boolean connected = false;

    // controller
    private AVChatController avChatController;
    private CloseListener callback;

    public AudioCallView(Context context, View rootView, AVChatData callData, String nickname, String department, AVChatController avChatController, CloseListener callback) {
        this.context = context;
        this.rootView = rootView;
        this.callData = callData;
        this.nickname = nickname;
        this.avChatController = avChatController;
        this.callback = callback;
        this.department = department;
    }

    /**
     * init related variables and views here
     */
    private void initViews() {
        // Every entry point calls this first. The flag makes repeat calls do nothing, so listeners
        // and toggle buttons are created once. With no root view nothing is bound and the flag
        // stays false.
        if (viewsInitialized || rootView == null) {
            return;
        }
        hideView = rootView.findViewById(R.id.avchat_audio_hide_activity);
        rootView.findViewById(R.id.hide_chat_btn).setOnClickListener(this);
        avatarView = (HeadImageView) rootView.findViewById(R.id.avchat_audio_head);
        nicknameView = (TextView) rootView.findViewById(R.id.avchat_audio_nickname);
        timer = (Chronometer) rootView.findViewById(R.id.avchat_audio_time);
        notifyView = (TextView) rootView.findViewById(R.id.avchat_audio_notify);
        controlBar = rootView.findViewById(R.id.avchat_audio_mute_speaker_huangup);
        View muteView = controlBar.findViewById(R.id.avchat_audio_mute);
        muteButton = new ToggleButton2(muteView, ToggleState.OFF, this);
        View speakerView = controlBar.findViewById(R.id.avchat_audio_speaker);
        speakerButton = new ToggleButton2(speakerView, ToggleState.OFF, this);
        hangupView = rootView.findViewById(R.id.avchat_audio_hangup);
        hangupView.setOnClickListener(this);
        answerBar = rootView.findViewById(R.id.avchat_audio_refuse_receive);
        answerBar.findViewById(R.id.refuse).setOnClickListener(this);
        answerBar.findViewById(R.id.receive).setOnClickListener(this);
        departmentView = (TextView) rootView.findViewById(R.id.tv_department);
        viewsInitialized = true;
    }

    public void stopTimer() {
        // This does nothing until the views are bound.
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * 收到来电请求
     *
     * @param data
     */
    public void showIncomingCall(AVChatData data) {
        callData = data;
        account = callData.getAccount();
        // The state is set before any button can be pressed, because refuse and receive choose
        // their action from it.
        callState = AudioCallState.INCOMING_AUDIO_CALLING;
        initViews();
        setHideVisible(false);
        setPlaceholder(false);
        refreshUserInfo();
        showNotify(R.string.avchat_audio_call_request);
        setControlBarVisible(false);
        setAnswerBarVisible(true);
    }

    /**
     * 连接建立后，初始化接通后界面
     */
    public void showConnected() {
        initViews();
        this.connected = false;
        refreshUserInfo();
        setHideVisible(true);
        setPlaceholder(true);
        setTimerVisible(true);
        hideNotify();
        setControlBarVisible(true);
        setAnswerBarVisible(false);
        // A plugged headset disables the speaker button. Otherwise it is reset to OFF, replacing
        // any earlier ON state, so callers that need another state must set it after this.
        setSpeakerDisabled(DeviceUtils.isHeadsetPlugged(context));
    }

    /**
     * 拨打语音通话界面初始化
     *
     * @param account
     */
    public void startOutgoingCall(String account) {
        this.account = account;
        initViews();
        setHideVisible(false);
        setPlaceholder(false);
        refreshUserInfo();
        showNotify(R.string.avchat_wait_recieve);
        setControlBarVisible(false);
        setAnswerBarVisible(false);

        avChatController.startCall(account, AVChatType.AUDIO, new ResultCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                // The call data from a successful start replaces the constructor data before the
                // controller is told the call was accepted.
                callData = data;            // 获取该通话的数据，例如channelId等
                avChatController.onCallAccepted(data);
            }

            @Override
            public void onFailure(int code, String error) {
                // A failed start leaves nothing to show, so the screen is closed.
                finishActivity();
            }
        });
    }

    /**
     * 更新 静音和扬声器状态
     * @param muteOn 静音开关
     * @param speakerOn 扬声器开关
     */
    public void updateMuteSpeakerState(boolean muteOn, boolean speakerOn) {
        // 更新界面
        showConnected();
        // 更新静音状态
        muteButton.setState(muteOn ? ToggleState.ON : ToggleState.OFF);
        // 更新扬声器
        speakerButton.setState(speakerOn ? ToggleState.ON : ToggleState.OFF);
    }

    /**
     * 收到音频切到视频请求
     */
    public void showAudioToVideoRequest() {
        callState = AudioCallState.INCOMING_AUDIO_TO_VIDEO;
        setPlaceholder(false);
        refreshUserInfo();
        showNotify(R.string.avchat_audio_call_request);
        setControlBarVisible(false);
        setAnswerBarVisible(true);
    }

    /**
     * 获取基时间
     * @return
     */
    public long getBaseTime() {
        if (timer != null) {
            return timer.getBase();
        }

        // This fallback is used only before the views are bound, when there is no timer.
        return System.currentTimeMillis();
    }

    /**
     * 隐藏主界面
     * @param visible
     */
    private void setHideVisible(boolean visible) {
        hideView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否显示占位布局
     *
     * @param visible
     */
    private void setPlaceholder(boolean visible) {
    }

    /**
     * 提示音显示
     *
     * @param resId
     */
    private void showNotify(int resId) {
        notifyView.setText(resId);
        notifyView.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新界面，包括头像，昵称信息
     */
    private void refreshUserInfo() {
        // The avatar uses the controller's current call account when one exists, and otherwise the
        // account stored by the incoming or outgoing setup.
        avatarView.loadAvatar((avChatController.getCurrentCallData() == null) ? account : avChatController.getCurrentCallData().getAccount());
        nicknameView.setText(nickname);
        departmentView.setText(department);
    }

    /**
     * 是否显示控制栏
     *
     * @param visible
     */
    private void setControlBarVisible(boolean visible) {
        controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否显示输入栏
     *
     * @param visible
     */
    private void setAnswerBarVisible(boolean visible) {
        answerBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The answer bar and the hangup button are exclusive: exactly one of them is visible.
        hangupView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否显示计时器
     *
     * @param visible
     */
    private void setTimerVisible(boolean visible) {
        timer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // The base comes from the controller instead of the current clock, so the shown
            // duration counts from the controller's base, not from when this screen appeared.
            timer.setBase(avChatController.getBaseTime());
            timer.start();
        }
    }

    /**
     * 提示音隐藏
     */
    private void hideNotify() {
        notifyView.setVisibility(View.GONE);
    }

    @Override
    public void onStateOn(View view) {
        // Both toggle directions go through onClick, so the controller flips mute or speaker on
        // every change, picked by the view id.
        onClick(view);
    }

    @Override
    public void onStateOff(View view) {
        onClick(view);
    }

    /**
     * A disabled toggle reaches no controller call, so a disabled speaker button never toggles the
     * speaker.
     */
    @Override
    public void onStateDisabled(View view) {

    }

    /**
     * 点击不同的控制按钮进行不同的操作
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse:
                onRefuseCall();
                break;
            case R.id.receive:
                onReceiveCall();
                break;
            case R.id.avchat_audio_hangup:
                onHangup();
                break;
            case R.id.avchat_audio_mute:
                avChatController.toggleMute();
                break;
            case R.id.avchat_audio_speaker:
                avChatController.toggleSpeaker();
                break;
            case R.id.hide_chat_btn:
                // Hiding works only when the context is the chat activity; otherwise the click is
                // ignored.
                if (context instanceof AVChatActivity) {
                    ((AVChatActivity) context).hideChat();
                }
                break;
        }
    }

    /**
     * 拒绝响应
     */
    private void onRefuseCall() {
        // Refuse depends on the state: an incoming call is hung up and the screen closed, while an
        // audio-to-video request is only rejected and the audio call goes on. Any other state does
        // nothing.
        if (callState == AudioCallState.INCOMING_AUDIO_CALLING) {
            avChatController.hangUp(2);
            finishActivity();
        } else if (callState == AudioCallState.INCOMING_AUDIO_TO_VIDEO) {
            rejectAudioToVideo();
        }
    }

    /**
     * 拒绝响应响应音频切到视频
     */
    private void rejectAudioToVideo() {
        // The command is sent on the chat id of the controller's current call.
        AVChatManager.getInstance().sendControlCommand(avChatController.getCurrentCallData().getChatId(), (byte) 7,
            new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    onRejectSuccess(aVoid);
                }

                @Override
                public void onFailed(int code) {
                    Logger.info(TAG, "rejectAudioToVideo onFailed");
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.info(TAG, "rejectAudioToVideo onException");
                }

                // After the request is rejected, the screen returns to the connected audio layout.
                private void onRejectSuccess(Void aVoid2) {
                    Logger.info(TAG, "rejectAudioToVideo success");
                    // 拒绝后回到音频聊天
                    showConnected();
                }
            });
    }

    /**
     * 响应
     */
    private void onReceiveCall() {
        // Receive follows the same split: an incoming call is accepted as audio, and an
        // audio-to-video request is handed to the controller with the close listener.
        if (callState == AudioCallState.INCOMING_AUDIO_CALLING) {
            showNotify(R.string.avchat_connecting);
            avChatController.acceptCall(AVChatType.AUDIO, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailure(int code, String error) {
                    finishActivity();
                }
            });
        } else if (callState == AudioCallState.INCOMING_AUDIO_TO_VIDEO) {
            avChatController.acceptAudioToVideo(callback);
        }
    }

    /**
     * 挂断电话操作
     */
    private void onHangup() {
        avChatController.hangUp(0);
        finishActivity();
    }

    /**
     * 结束界面
     */
    private void finishActivity() {
        ((AVChatActivity) context).finish();
    }

    /**
     * 如果是耳机模式，扬声器按钮为disable状态
     * 如果切到免提模式了，扬声器按钮改为正常状态
     * @param speakerDisable
     */
    public void setSpeakerDisabled(boolean speakerDisable) {
        // The button is null until the views are bound, and then this call is ignored.
        if (speakerButton != null) {
            if (speakerDisable) {
                speakerButton.setState(ToggleState.DISABLE);
            } else {
                speakerButton.setState(ToggleState.OFF);
            }
        }
    }

}
