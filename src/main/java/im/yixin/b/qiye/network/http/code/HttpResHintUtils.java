/*
 * Shows a toast with the hint for a failed request, using FNHttpResCodeUtil's three-argument
 * getHint.
 */
package im.yixin.b.qiye.network.http.code;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

public class HttpResHintUtils {

    public static void showHint(Context context, FNHttpsTrans trans) {
        // Successful transactions produce no toast.
        if (trans.isSuccess()) {
            return;
        }
        showHint(context, trans.getAction(), trans.getResCode(), trans.getResMsg());
    }

    public static void showHint(Context context, int action, int resCode, final String resMsg) {
        String hint = FNHttpResCodeUtil.getHint(action, resCode, resMsg);
        // Codes that map to "" show nothing, so unknown codes with no server message stay silent.
        if (!TextUtils.isEmpty(hint)) {
            ToastUtils.showToast(context, hint);
        }
    }
}
