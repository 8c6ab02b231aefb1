/*
 * Opens the profile card of a contact named by the page. The openid is decrypted unless
 * disableEncrypt is 1, checked against the user's own account, and looked up as a contact guid.
 * Unlike the chat action, an empty openid before decryption returns with no reply at all. The self
 * check also compares the decrypted openid itself, not the contact's user id.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

/**
 * 跳转到联系人的详情界面
 */
public class ProfileCardAction extends JsAction {

    public ProfileCardAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        String openId = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "openid");
        boolean disableEncrypt = JsonParseUtil.getIntFromJsonByKey(jsMessage.params, "disableEncrypt") == 1;
        // Returns without calling callJs, so the page receives no response in this case.
        if (StringUtils.isEmpty(openId)) {
            return;
        }
        if (!disableEncrypt) {
            openId = JssdkSecurity.decryptOpenid(openId);
        }
        if (!StringUtils.isEmpty(openId)) {
            //如果是自己的账号
            if (openId.equals(AppState.getAccount())) {
                JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                object.put("data", AppState.getStringRes(R.string.auto_gen_stringid387));
                callJs(object);
                return;
            }
            Contact contact = ContactTableHelper.getContactByGuid(openId);
            // A contact with a user id opens by user id with true as the second argument.
            // Otherwise it opens by contact id with false.
            if (contact != null) {
                if (!StringUtils.isEmpty(contact.getUserId())) {
                    ProfileCardActivity.start(mActivity, contact.getUserId(), true, true);
                } else {
                    ProfileCardActivity.start(mActivity, contact.getContactId(), false, true);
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
