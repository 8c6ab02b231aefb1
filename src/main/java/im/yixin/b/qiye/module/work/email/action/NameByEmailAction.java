package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;

/**
 * Looks up a contact's display name by the "email" param. Missing params or an empty email give
 * PARAMERROR. Any other case replies SUCCESS with data.name, which is the contact's name or null
 * when ContactsDataCache has no match.
 */
public class NameByEmailAction extends JsAction {

    public NameByEmailAction(JSMessage jsMsg, YXWebViewFragment fragment) {
        super(jsMsg, fragment);
    }

    @Override
    public void excute() {
        JSONObject param = JSON.parseObject(jsMessage.params);
        if (param != null) {
            String email = param.getString("email");
            if (StringUtils.isEmpty(email)) {
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            } else {
                Contact c = ContactsDataCache.getInstance().getContactByEmail(email);
                JSONObject resultJson = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                JSONObject data = new JSONObject();
                // A missing contact is still a SUCCESS reply. Only the name value differs, so JS
                // must check name for null, not the response type.
                if (c != null) {
                    data.put("name", c.getName());
                    resultJson.put("data", data);
                    callJs(resultJson);
                } else {
                    data.put("name", null);
                    resultJson.put("data", data);
                    callJs(resultJson);
                }
            }
        } else {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
        }
    }

}
