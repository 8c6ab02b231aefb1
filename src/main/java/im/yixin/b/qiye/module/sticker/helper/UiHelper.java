/*
 * Closes the loading dialog and shows a toast: the success text, else the hint for the server
 * code, else a generic request to check the network.
 */
package im.yixin.b.qiye.module.sticker.helper;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.ToastUtils;

/**
 * Tells the user how adding a sticker to the collection went.
 */
public class UiHelper {

    public static void processAddResult(Context context, FNHttpsTrans trans) {
        LoadingDialog.dismiss();
        if (trans.isSuccess()) {
            ToastUtils.showToast(context, context.getString(R.string.add_success));
            return;
        }
        String error = null;
        // For code -106 no hint is looked up, so the generic network message is shown; that
        // message also covers an empty hint.
        if (trans.getResCode() != -106) {
            error = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg());
        }
        if (TextUtils.isEmpty(error)) {
            error = context.getString(R.string.add_failed_and_check_network);
        }
        ToastUtils.showToast(context, error);
    }
}
