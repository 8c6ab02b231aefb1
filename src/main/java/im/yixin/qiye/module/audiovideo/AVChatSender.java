package im.yixin.qiye.module.audiovideo;

import android.content.Context;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.ToastUtils;

/**
 * Entry to one-to-one calls: places calls, takes incoming ones to the call screen and keeps the
 * call-related flags of the session (own account, float window, kick-out dialog).
 */
public class AVChatSender {

    private static Context context;
    private static String account;
    private static boolean floatWindowActive;
    private static boolean kickoutShown;

    /**
     * An incoming call opens the call screen once the app can show it.
     */
    private static final Observer<AVChatData> incomingCallObserver = new Observer<AVChatData>() {
        @Override
        public void onEvent(AVChatData data) {
            if (AVChatNotifier.getInstance().isChatting()) {
                // Busy: the engine's own busy handling answers the caller.
                return;
            }
            AVChatManager2.getInstance().startCallDelayed(data, "incoming", 0);
        }
    };

    /**
     * Called once with the application context when the app starts.
     */
    public static void init(Context context) {
        AVChatSender.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, true);
        AVChatNotifier.getInstance().observeNotifications(true);
    }

    public static Context getContext() {
        return context;
    }

    public static void setAccount(String account) {
        AVChatSender.account = account;
    }

    public static String getAccount() {
        return account;
    }

    /**
     * Calls account; callType is an AVChatType value, source where the call was started
     * (AVChatActivity.FROM_INTERNAL).
     */
    public static void startCall(Context context, String account, String displayName, int callType, int source) {
        if (AVChatNotifier.getInstance().isChatting()) {
            ToastUtils.showToast(context, AppState.getStringRes(R.string.net_chatting_wait));
            return;
        }
        AVChatActivity.launch(context, account, displayName, callType, source);
    }

    /**
     * Clears the session flags.
     */
    public static void reset() {
        floatWindowActive = false;
        kickoutShown = false;
    }

    public static void setFloatWindowActive(boolean active) {
        floatWindowActive = active;
    }

    public static boolean isFloatWindowActive() {
        return floatWindowActive;
    }

    public static boolean isKickoutShown() {
        return kickoutShown;
    }

    public static void setKickoutShown(boolean shown) {
        kickoutShown = shown;
    }
}
