/*
 * Looks up each address of the emails array in ContactsDataCache and builds one object keyed by
 * address, whose value is the contact's name or null. It answers SUCCESS with that object as data.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;

/**
 * transMail2Name: the colleagues' names for mail addresses (param emails); an address of nobody
 * known maps to null.
 */
public class TransMail2NameAction extends JsAction {

    public TransMail2NameAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONArray emails = JsonParseUtil.getArrayFromJsonByKey(jsMessage.params, "emails");
        // Only a missing emails key is rejected. An empty array gets SUCCESS with an empty data
        // object.
        if (emails == null) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }
        JSONObject data = new JSONObject();
        for (int i = 0; i < emails.size(); i++) {
            String email = emails.getString(i);
            // Null entries are skipped because they cannot serve as keys.
            if (email == null) {
                continue;
            }
            Contact contact = ContactsDataCache.getInstance().getContactByEmail(email);
            // For ["a@x", "b@y"] where only a@x is known, the result is {"a@x": that contact's
            // name, "b@y": null}. A repeated address writes the same key again with the same
            // lookup result.
            data.put(email, contact != null ? contact.getName() : null);
        }
        JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        result.put("data", data);
        callJs(result);
    }
}
