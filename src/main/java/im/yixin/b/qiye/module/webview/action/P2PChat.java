/*
 * Opens a one-to-one chat from a web page's script request. excute parses the message parameters,
 * decrypts the openid field and looks it up in the local contact table. A match with a user id
 * opens the session; an empty id, a missing contact or a contact without a user id all answer the
 * script with the same failure text through findNonContact.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.model.account.AccountHelper;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 发起单聊
 */
public class P2PChat extends JsAction {
	public P2PChat(JSMessage jsMessage, YXWebViewFragment fragment) {
		super(jsMessage, fragment);
	}

	@Override
	public void excute() {
		JSONObject object = JSONObject.parseObject(jsMessage.params);
		String openid = JssdkSecurity.decryptOpenid(object.getString("openid"));
		if (TextUtils.isEmpty(openid)) {
			findNonContact();
			return;
		}

		// A request to chat with the signed-in account is refused with its own failure message
		// instead of opening a session.
		if (openid.equals(AccountHelper.getCurrentGuid())) {
			JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
			result.put("data", "不能自己和自己聊天");
			callJs(result);
		} else {
			Contact contact = ContactTableHelper.getContactByGuid(openid);
			if (contact != null) {
				String uId = contact.getUserId();
				if (!TextUtils.isEmpty(uId)) {
					SessionLauncher.openSessionRouted(mActivity, uId, true, null);
				} else {
					findNonContact();
				}
			} else {
				findNonContact();
			}
		}
	}

	private void findNonContact() {
		JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
		result.put("data", "没有发现相应联系人");
		callJs(result);
	}
}
