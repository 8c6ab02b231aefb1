/*
 * Plus-menu action that starts a voice or video call from a chat session. A click first asks
 * CallStartChecker whether a call may begin, then requests the needed permissions under a request
 * code tied to the call type. If nothing had to be requested, it checks the network and starts the
 * call at once. Otherwise the host forwards the grant result to onRequestPermissionsResult, which
 * resumes the same path. Starting a call hides this item's indicator and refreshes the input
 * panel's more-indicator, then hands the account, display name and call type to AVChatSender.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.Manifest;
import android.view.View;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import im.yixin.app.qiye.common.permision.PermissionCallback;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.AVChatSender;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

/**
 * Plus菜单项：音视频通话
 */
public class AudioVideoCallItem extends SessionAction {
    private static final int REQ_CODE_AUDIO = 16;
    private static final int REQ_CODE_VIDEO = 17;
    protected AVChatType avChatType;

    /**
     * The call type picks both the icon and the label: AUDIO gets the audio selector and string,
     * and any other type gets the video ones.
     */
    public AudioVideoCallItem(AVChatType avChatType) {
        super(avChatType == AVChatType.AUDIO ? R.drawable.message_plus_audio_chat_selector
                        : R.drawable.message_plus_video_chat_selector,
                avChatType == AVChatType.AUDIO ? R.string.audio_call
                        : R.string.video_call);
        this.avChatType = avChatType;
    }

    @Override
    public void onClick() {
        super.onClick();
        if (!CallStartChecker.checkCanStart(false)) {
            return;
        }

        // Analytics below runs whether or not permission was already held, so a click that only
        // shows a permission prompt is still counted.
        if (hasPermission()) {
            // have permission
            onGetPermission();
        }

        if (avChatType == AVChatType.AUDIO) {
            Analytics.sendEvent("Plus menu-voice call", null);
        } else {
            Analytics.sendEvent("Plus menu-video call", null);
        }
    }

    /**
     * Audio uses request code 14 and every other type uses 15; onRequestPermissionsResult matches
     * on this same value, so overriding it changes both the request and which result is accepted.
     */
    protected int getReqCode() {
        return avChatType == AVChatType.AUDIO ? 14 : 15;
    }

    /**
     * Asks for the microphone alone for audio, and for camera plus microphone otherwise; a false
     * return from requestPermissions is taken to mean nothing had to be requested, so true here
     * means the call can go ahead now.
     */
    private boolean hasPermission() {
        return !(avChatType == AVChatType.AUDIO ? PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, getReqCode())
                : PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                getReqCode()));
    }

    private void onGetPermission() {
        // Without a network the call is not started and only an error toast is shown.
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            // request permission success
            startAudioVideoCall(avChatType);
        } else {
            ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.net_error_tips));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying another request code are ignored, so a grant meant for something else
        // cannot start a call.
        if (requestCode != getReqCode()) {
            return;
        }
        PermissionUtils.checkPermissionResults(getActivity(), permissions, grantResults, getTitle(requestCode), new PermissionCallback() {
            @Override
            public void onPermissionAllowed() {
                AudioVideoCallItem.this.onGetPermission();
            }

            @Override
            public void onPermissionDenied() {

            }
        });
    }

    private String getTitle(int requestCode) {
        return avChatType == AVChatType.AUDIO ? AppState.getStringRes(R.string.auto_gen_stringid123)
                : AppState.getStringRes(R.string.auto_gen_stringid253);
    }

    protected void startAudioVideoCall(AVChatType type) {
        removeNewIndicator(type);
        startAVCall(type);
    }

    public void startAVCall(AVChatType type) {
        // Passes the peer account, its session display name and the numeric value of the call
        // type, with 1 as the last argument.
        AVChatSender.startCall(getActivity(), getAccount(),
                SessionNames.getSessionDisplayName(getAccount(), getContainer().sessionType),
                type.getValue(),
                1);
    }

    private void removeNewIndicator(AVChatType type) {
        final View view = getActionView();
        view.findViewById(R.id.action_indicator).setVisibility(View.GONE);

        // The cast requires the container's activity to be a BaseMessageActivity; any other host
        // makes it throw ClassCastException.
        BaseMessageActivity activity = (BaseMessageActivity) getContainer().activity;
        activity.getInputPanel().updateMoreIndicator();
    }
}
