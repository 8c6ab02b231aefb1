/*
 * Decides whether a new call may start, based on a static call state set elsewhere through
 * setCallState, and shows a toast for each reason that blocks the call. The unset default of 0
 * matches neither checked state.
 */
package im.yixin.qiye.module.audiovideo;

import android.content.Context;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.R;

public class CallStartChecker {
    private static int callState;

    private static int getCallState() {
        return CallStartChecker.callState;
    }

    public static void setCallState(int callState) {
        CallStartChecker.callState = callState;
    }

    /**
     * Returns true unless a check fails. State CLIENT_AOS blocks only when busy2Start is false,
     * state CLIENT_IOS always blocks, and a restricted version also blocks. The version check
     * still runs after a state block, so two toasts can appear.
     */
    public static boolean checkCanStart(boolean busy2Start) {

        boolean notify = true;

        Context context = AppState.getContext();

        if (getCallState() == AVChatNotifyData.CLIENT_AOS) {
            if (!busy2Start) {
                ToastUtils.showToast(context, AppState.getStringRes(R.string.net_chatting_wait));
                notify = false;
            }
        } else if (getCallState() == AVChatNotifyData.CLIENT_IOS) {
            ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid506));
            notify = false;
        }

        if (VersionUtils.isRestricted(context)) {
            ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid507));
            notify = false;
        }
        return notify;
    }
}
