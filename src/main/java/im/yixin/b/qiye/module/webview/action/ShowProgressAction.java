/*
 * Shows a loading dialog with a page-supplied message and tells the page whether the request was
 * accepted.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class ShowProgressAction extends JsAction {


    public ShowProgressAction(JSMessage jsMessage, YXWebViewFragment mWebFragment) {
        super(jsMessage, mWebFragment);
    }

    @Override
    public void excute() {
        JSONObject jsonObject = JSON.parseObject(jsMessage.params);
        String msg = null;
        if (jsonObject != null) {
            msg = jsonObject.getString("msg");
        }
        // Missing params or a missing msg key answer PARAMERROR; an empty string still counts as a
        // message and is shown.
        if (msg == null) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
        } else {
            // If the activity is gone or finishing, nothing is shown and no response is sent.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            LoadingDialog.show(mActivity, msg, false);
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
        }



    }

}
