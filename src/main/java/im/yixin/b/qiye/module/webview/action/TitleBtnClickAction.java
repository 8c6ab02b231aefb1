package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * A tap on a title button the page set with setOptionButtons: the button (its JSON, which
 * carries the id of that call) is reported back to the page under that id.
 */
public class TitleBtnClickAction extends JsAction {

    public TitleBtnClickAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        if (TextUtils.isEmpty(jsMessage.params)) {
            return;
        }
        JSONObject button = JSON.parseObject(jsMessage.params);
        if (button == null) {
            return;
        }
        int id = button.getIntValue("id");
        JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        result.put("data", button);
        callJs(id, result);
    }
}
