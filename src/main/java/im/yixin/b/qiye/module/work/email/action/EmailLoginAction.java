package im.yixin.b.qiye.module.work.email.action;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.JsActionManager;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

/**
 * Gives JS the inline-email auth cookie. When EmailProvider.isInvalidTime() is true, it asks
 * FNHttpClient to authenticate the current user's email and saves this action with
 * JsActionManager. The cookie then arrives later through onActivityResult. Otherwise it replies at
 * once with the cached cookie from EmailProvider.
 */
public class EmailLoginAction extends JsAction {
    public static final String EXTRA_PARAM = "data";

    public EmailLoginAction(JSMessage jsMsg, YXWebViewFragment fragment) {
        super(jsMsg, fragment);
    }

    @Override
    public void excute() {
        // requsetCode is set to 12 before the action is saved to wait for the auth result.
        requsetCode = 12;
        if (EmailProvider.isInvalidTime()) {
            // The current account's contact must exist in ContactsDataCache, since getEmail() is
            // called on it.
            Contact contact = ContactsDataCache.getInstance().getContact(AppState.getAccount());
            FNHttpClient.authInlineEmail(mActivity, contact.getEmail());
            JsActionManager.getInstance(mFragment).saveAction(this);
        } else {
            loginSuccess(EmailProvider.getEmaiAuthCookie());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are not checked. The cookie is read from the "data" extra
        // as an InlineEmailAuthResInfo.
        loginSuccess((InlineEmailAuthResInfo) data.getSerializableExtra(EXTRA_PARAM));
    }

    private void loginSuccess(InlineEmailAuthResInfo cookie) {
        // The cookie is turned into JSON by fastjson and sent under "data", the same path used for
        // cached and fresh cookies.
        JSONObject obj = JSON.parseObject(JSONObject.toJSONString(cookie));

        JSONObject resultJson = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        resultJson.put(EXTRA_PARAM, obj);

        callJs(resultJson);
    }
}
