/*
 * Shows the msg param as a toast and answers SUCCESS. A missing or empty msg answers PARAMERROR
 * instead.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.common.util2.ToastUtils;

/**
 * toast: shows the page's text (param msg) as a toast.
 */
public class ToastAction extends JsAction {

    public ToastAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String msg = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "msg");
        // Both null and "" are rejected here, so an empty toast is never shown.
        if (TextUtils.isEmpty(msg)) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }
        // With no live activity there is no toast and no reply, unlike the empty-text case, which
        // does reply.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ToastUtils.showToast(mActivity, msg);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}
