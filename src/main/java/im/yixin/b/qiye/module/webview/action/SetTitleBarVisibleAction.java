/*
 * Shows or hides the hosting activity's action bar as the page asks, then answers success.
 */
package im.yixin.b.qiye.module.webview.action;

import androidx.appcompat.app.ActionBar;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class SetTitleBarVisibleAction extends JsAction {
    public static final String KEY_VISIBLE = "visible";

    public SetTitleBarVisibleAction(JSMessage jsMessage, YXWebViewFragment mWebFragment) {
        super(jsMessage, mWebFragment);
    }

    @Override
    public void excute() {
        JSONObject obj = JsonParseUtil.parseJsonObject(jsMessage.params);
        // Unparsable params or no activity end without any response.
        if (obj == null || mActivity == null) {
            return;
        }
        String visible = getString(obj, KEY_VISIBLE);
        // Only the exact string "1" shows the bar; a missing key, "0", "true" or anything else
        // hides it.
        boolean isVisible = "1".equals(visible);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (isVisible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}
