/*
 * Looks up the contact for the email param in ContactsDataCache and opens their
 * ProfileCardActivity, then answers SUCCESS. A missing address gives PARAMERROR, and an unknown
 * address or a missing activity gives FAILURE.
 */
package im.yixin.b.qiye.module.work.email.action;

import android.text.TextUtils;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;

/**
 * userInfo: opens the profile card of the colleague with the given mail address (param email).
 */
public class OpenCardByEmailAction extends JsAction {

    public OpenCardByEmailAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String email = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "email");
        if (TextUtils.isEmpty(email)) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }
        Contact contact = ContactsDataCache.getInstance().getContactByEmail(email);
        // Unlike ReplyMailAction, a missing activity here still gets a reply, FAILURE, because it
        // is checked together with the lookup.
        if (contact == null || mActivity == null) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        // A contact's user id is preferred and passed with true. Without one, the contact id is
        // passed with false in the second argument.
        if (!TextUtils.isEmpty(contact.getUserId())) {
            ProfileCardActivity.start(mActivity, contact.getUserId(), true, true);
        } else {
            ProfileCardActivity.start(mActivity, contact.getContactId(), false, true);
        }
        // SUCCESS means only that the card screen was started.
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}
