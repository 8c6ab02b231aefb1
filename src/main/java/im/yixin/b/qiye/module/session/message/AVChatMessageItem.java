/*
 * Renders an audio or video call record in a chat session and lets the user call back by tapping
 * it. initBodyViews finds the type icon and the state label. bindBody then sets the icon and text
 * color by call type and direction, and fills the label from the call attachment's state. A tap
 * runs a fixed chain: CallStartChecker, then the permission request, then a network check. Only
 * when all three pass does sendInvite start a call to the session's peer, using the same call type
 * as the record.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;

import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.AVChatSender;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

public class AVChatMessageItem extends MessageItemBase {

    private ImageView typeIcon;
    private TextView stateText;

    @Override
    protected void onContentClick() {
        super.onContentClick();

        // The false argument is passed through unchanged; when the checker reports failure, the
        // tap does nothing further.
        boolean success = CallStartChecker.checkCanStart(false);

        if (!success) {
            return;
        }

        // 权限都已具备，才发起通话
        if (hasPermissions()) {
            startCallIfOnline();
        }
    }

    /**
     * 检查通话所需的权限
     * @return 权限是否已具备
     */
    private boolean hasPermissions() {
        boolean permissionFailed = false;
        // Audio calls request only the microphone; any other type, such as video, requests camera
        // and microphone together, and each request uses its own request code.
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        AVChatType type = attachment.getType();
        if (type == AVChatType.AUDIO) {
            permissionFailed = PermissionUtils.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 1022);
        } else {
            permissionFailed = PermissionUtils.requestPermissions(activity, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 1023);
        }

        // The result is the negation of what requestPermissions returned, so a true from it means
        // the call is not started on this tap.
        return !permissionFailed;
    }

    private void startCallIfOnline() {
        // 拨打电话时才判断网络是否存在
        if (NetworkUtils2.isNetworkAvailable(context)) {
            AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
            AVChatType type = attachment.getType();
            sendInvite(type);
        } else {
            ToastUtils.showToast(context, R.string.net_error_tips);
        }
    }

    /**
     * 发出通话请求
     */
    private void sendInvite(AVChatType callTypeEnum) {
        // The session id serves as the callee account, and together with the session type it
        // resolves the name shown on the call screen.
        String account = message.getSessionId();
        String displayname = SessionNames.getSessionDisplayName(account, message.getSessionType());
        AVChatSender.startCall(activity, account, displayname,
                callTypeEnum.getValue(), 1);
    }

    @Override
    protected void initBodyViews() {
        typeIcon = (ImageView) findChildView(R.id.message_item_avchat_type_img);
        stateText = (TextView) findChildView(R.id.message_item_avchat_state);
    }


    @Override
    protected void bindBody() {
        // With no attachment, neither the icon nor the label is touched.
        if (message.getAttachment() == null) {
            return;
        }

        updateTypeStyle();

        updateStateText();
    }

    private void updateTypeStyle() {

        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();

        // Incoming messages get left-side icons and the dark text color; outgoing ones get
        // right-side icons and white text.
        if (isIncoming()) {
            if (attachment.getType() == AVChatType.AUDIO) {
                typeIcon.setImageResource(R.drawable.avchat_left_type_audio);
            } else {
                typeIcon.setImageResource(R.drawable.avchat_left_type_video);
            }
            stateText.setTextColor(context.getResources().getColor(R.color.color_black_333333));
        } else {
            if (attachment.getType() == AVChatType.AUDIO) {
                typeIcon.setImageResource(R.drawable.avchat_right_type_audio);
            } else {
                typeIcon.setImageResource(R.drawable.avchat_right_type_video);
            }
            stateText.setTextColor(Color.WHITE);
        }


    }

    private void updateStateText() {
        String text = "";
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        // Multi-user calls, and any state not handled in the switch, leave the label empty.
        if (!attachment.isMultiUser()) {
            switch (attachment.getState()) {
                case Success:
                    // A successful call with zero duration shows only the call type label;
                    // otherwise the duration, for example 75 seconds, is formatted by
                    // DateUtils.formatDurationHms and inserted into the avchar_duration string.
                    if (attachment.getDuration() == 0) {
                        // 时长为0视为未接通
                        if (attachment.getType() == AVChatType.AUDIO) {
                            text = AppState.getStringRes(R.string.audio_call);
                        } else {
                            text = AppState.getStringRes(R.string.video_call);
                        }
                    } else {
                        text = context.getString(R.string.avchar_duration, DateUtils.formatDurationHms(attachment.getDuration()));
                    }
                    break;
                // Missed and canceled share one branch: the sender of the record sees
                // nohold_has_canceled, and the other party sees noholded.
                case Missed:
                case Canceled:
                    //判断自己是不是消息的发送者
                    if (message.getFromAccount().equals(AppState.getAccount())) {
                        text = AppState.getStringRes(R.string.nohold_has_canceled);
                    } else {
                        text = AppState.getStringRes(R.string.noholded);
                    }
                    break;
                case Rejected:
                    //判断自己是不是消息的发送者
                    if (!message.getFromAccount().equals(AppState.getAccount())) {
                        text = AppState.getStringRes(R.string.has_refused);
                    } else {
                        text = AppState.getStringRes(R.string.remote_busy);
                    }
                    break;
            }
        }
        stateText.setText(text);
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_avchat;
    }
}
