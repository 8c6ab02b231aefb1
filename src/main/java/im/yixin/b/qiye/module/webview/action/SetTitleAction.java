/*
 * Puts the page's title param into the title bar through the fragment and answers SUCCESS, or
 * answers PARAMERROR when title is absent.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * setTitle: the page sets the title bar's text (param title).
 */
public class SetTitleAction extends JsAction {

    public SetTitleAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String title = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "title");
        // Only a missing title is rejected; any string that is present, empty or not, is applied
        // as the title.
        if (title == null) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }
        mFragment.seTitleByJssdk(title);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}
