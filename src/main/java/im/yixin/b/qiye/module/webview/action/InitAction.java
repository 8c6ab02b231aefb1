/*
 * Reads nonce, timestamp, appKey and signature from the call's params and sends them, with the
 * current page URL, to FNHttpClient.validateJs. Before that request starts, the action takes the
 * INIT request code and saves itself with JsActionManager, so it is already held when the verdict
 * returns through onActivityResult. There the page gets SUCCESS only for an OK result whose data
 * carries state 1; every other outcome answers NOPERMISSION.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.network.http.FNHttpClient;

/**
 * init: the page signs itself in to the js bridge (nonce, timestamp, appKey, signature); the
 * server's verdict decides whether the page may use the bridge's calls.
 */
public class InitAction extends JsAction {

    public InitAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String nonce = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "nonce");
        String timestamp = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "timestamp");
        String appKey = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "appKey");
        String signature = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "signature");
        // Set before saveAction so that the stored action already carries the INIT code.
        requsetCode = RequestCode.INIT;
        JsActionManager.getInstance(mFragment).saveAction(this);
        FNHttpClient.validateJs(nonce, timestamp, mFragment.getCurrentUrl(), appKey, signature);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, null data or a missing "state" extra all give 0. Only an explicit 1
        // grants the bridge; for example, RESULT_OK with state 2 still yields NOPERMISSION.
        int state = resultCode == Activity.RESULT_OK && data != null ? data.getIntExtra("state", 0) : 0;
        JSONObject result = getBaseJSON(state == 1 ? JsonParseUtil.JsResponseType.SUCCESS
                : JsonParseUtil.JsResponseType.NOPERMISSION);
        callJs(result);
    }
}
