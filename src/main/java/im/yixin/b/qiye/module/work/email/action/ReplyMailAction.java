/*
 * Requires mid (else PARAMERROR), defaults type to reply, and starts SendInlineEmailActivity with
 * the receivers and copyers lists, the mid and the type. The page then gets SUCCESS. Each array
 * param goes through toList, which copies it element by element into a string list.
 */
package im.yixin.b.qiye.module.work.email.action;

import android.text.TextUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.activity.SendInlineEmailActivity;
import java.util.ArrayList;

/**
 * replyMail: opens the mail editor to reply to, reply to all or forward the mail mid (param type:
 * reply, replyAll or forward), with the receivers and copyers the page gives.
 */
public class ReplyMailAction extends JsAction {

    public ReplyMailAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String mid = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "mid");
        if (TextUtils.isEmpty(mid)) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }
        // When the page gives no type, "reply" is used. The value is passed on as is and is not
        // checked against reply, replyAll or forward here.
        String type = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "type", "reply");
        // Checked after the params; with no live activity the page gets no reply.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // An absent receivers or copyers key reaches the editor as null, not as an empty list.
        SendInlineEmailActivity.start(mActivity, toList(JsonParseUtil.getArrayFromJsonByKey(jsMessage.params, "receivers")),
                toList(JsonParseUtil.getArrayFromJsonByKey(jsMessage.params, "copyers")), mid, type);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }

    /**
     * Converts each element with getString, so non-string entries become their string form. A null
     * array returns null, and an empty array returns an empty list.
     */
    private static ArrayList<String> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
