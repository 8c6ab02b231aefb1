/*
 * Opens a one-to-one chat with a contact named by the page. The openid is decrypted unless
 * disableEncrypt is 1, looked up as a contact guid, and the chat opens with that contact's user
 * id. Every failure is reported through callJs as FAILURE with a string resource message, while a
 * successful open sends no reply.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

/**
 * JSBridge【跳转到p2p会话】的API接口
 */
public class P2PChatAction extends JsAction {

    public P2PChatAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        String openId = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "openid");
        // Only the exact value 1 skips decryption; any other value keeps it.
        boolean disableEncrypt = JsonParseUtil.getIntFromJsonByKey(jsMessage.params, "disableEncrypt") == 1;
        if (!disableEncrypt) {
            openId = JssdkSecurity.decryptOpenid(openId);
        }
        // An openid that is empty after decryption is treated the same as an unknown contact.
        if (!StringUtils.isEmpty(openId)) {
            Contact contact = ContactTableHelper.getContactByGuid(openId);
            // Picking one's own account gets its own failure message instead of opening a chat.
            if (contact != null && !StringUtils.isEmpty(contact.getUserId())
                    && contact.getUserId().equals(AppState.getAccount())) {
                JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                object.put("data", AppState.getStringRes(R.string.auto_gen_stringid385));
                callJs(object);
                return;
            }
            // A contact without a user id is reported exactly like a contact that was not found.
            if (contact != null) {
                String userId = contact.getUserId();
                if (!StringUtils.isEmpty(userId)) {
                    SessionLauncher.openSessionRouted(mActivity, userId, true, null);
                } else {
                    findNonContact();
                }
            } else {
                findNonContact();
            }
        } else {
            findNonContact();
        }
    }

    /**
     * Shared not-found reply: FAILURE with a string resource as data.
     */
    private void findNonContact() {
        //找不到联系人
        JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
        obj.put("data", AppState.getStringRes(R.string.auto_gen_stringid386));
        callJs(obj);
    }
}
