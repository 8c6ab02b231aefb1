/*
 * Replies to the page with the extra JSON that its web fragment's Option was opened with, placed
 * under the key data.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * getDataFromOpener: the data the opening page handed over with openViewContainer.
 */
public class GetDataFromOpenerAction extends JsAction {

    public GetDataFromOpenerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        YXWebViewFragment.Option option = mFragment.getOption();
        JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        // When there is no option or no extra JSON, an empty object is sent instead, so data is
        // never null in the reply.
        result.put("data", option != null && option.extraJsonParam != null ? option.extraJsonParam : new JSONObject());
        callJs(result);
    }
}
