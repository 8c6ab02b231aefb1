package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXEmailWebViewFragment;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.Email;

/**
 * Hands the mail shown in the email web view to JS. It replies with the mail as JSON under "data",
 * or with FAILURE when the fragment holds no mail.
 */
public class EmailGetIdAction extends JsAction {
    public static final String EXTRA_PARAM = "data";

    public EmailGetIdAction(JSMessage jsMsg, YXWebViewFragment fragment) {
        super(jsMsg, fragment);
    }

    @Override
    public void excute() {
        // The fragment must be a YXEmailWebViewFragment, or the cast throws ClassCastException.
        Email email = ((YXEmailWebViewFragment) mFragment).getEmail();
        if (email != null) {
            // fastjson turns the Email into a JSON string and parses it back into a JSONObject, so
            // JS receives the fields that fastjson serializes.
            JSONObject obj = JSON.parseObject(JSONObject.toJSONString(email));

            JSONObject resultJson = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            resultJson.put(EXTRA_PARAM, obj);

            callJs(resultJson);
        } else {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
        }
    }

}
