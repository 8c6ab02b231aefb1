package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * setBackDataForOpener: the data (the call's params) this page hands back to the page that
 * opened it with openViewContainer, when this one closes.
 */
public class SetBackDataFromOpenerAction extends JsAction {

    public SetBackDataFromOpenerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(YXWebViewFragment.RESULT_EXTRA_JSON_PARAMS, jsMessage.params);
        mActivity.setResult(Activity.RESULT_OK, data);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}
