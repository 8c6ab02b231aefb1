/*
 * Serves two bridge methods with one action: the message's method name picks which network fact is
 * read, and the answer goes back wrapped in a success reply under data.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.common.util.NetworkUtils2;

/**
 * getNetworkType / isNetAvailable: the kind of network (wifi, wwan, edge, fail) or whether
 * there is one.
 */
public class GetNetWorkState extends JsAction {

    public GetNetWorkState(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject data = new JSONObject();
        // Any method name other than isNetAvailable, such as getNetworkType, gets networkType
        // instead of isAvailable.
        if ("isNetAvailable".equals(jsMessage.methodName)) {
            data.put("isAvailable", NetworkUtils2.isNetworkAvailable(AppState.getContext()));
        } else {
            data.put("networkType", NetworkUtils2.getNetworkType());
        }
        // The base JSON already carries the success status; data is added to it.
        JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        result.put("data", data);
        callJs(result);
    }
}
