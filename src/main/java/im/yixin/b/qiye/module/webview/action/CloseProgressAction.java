/*
 * Dismisses the shared loading dialog and then replies success to the page's call.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * viewLoadingClose: takes down the loading dialog viewLoading put up.
 */
public class CloseProgressAction extends JsAction {

    public CloseProgressAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        LoadingDialog.dismiss();
        // The reply is sent whether or not a dialog was showing, so the page's call gets an answer
        // either way.
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}
