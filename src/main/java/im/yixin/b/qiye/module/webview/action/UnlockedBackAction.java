/*
 * Ends back-press capture on the fragment and answers SUCCESS.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * clearBackActionCapture: back leaves the page again.
 */
public class UnlockedBackAction extends JsAction {

    public UnlockedBackAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // Passes 0, where LockedBackAction passes its own call id, together with false, so no call
        // id is kept for back presses once the lock is lifted.
        mFragment.setBackLocked(0, false);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}
