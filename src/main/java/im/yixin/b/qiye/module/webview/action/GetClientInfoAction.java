/*
 * Looks up a contact by the page's "openid" and returns the contact's icon URL and name to the
 * page, or FAILURE when no contact is found. Unless "disableEncrypt" equals 1, the openid is
 * decrypted with JssdkSecurity before it is used as the contact GUID.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.JsonParseUtil.JsResponseType;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class GetClientInfoAction extends JsAction {

	public GetClientInfoAction(JSMessage jsMessage, YXWebViewFragment webViewFragment) {
		super(jsMessage, webViewFragment);
	}

	@Override
	public void excute() {
		String account = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "openid");

		// Only the exact value 1 skips decryption; any other value keeps it.
		boolean disEncry = JsonParseUtil.getIntFromJsonByKey(jsMessage.params, "disableEncrypt") == 1;

		Contact contact = null;

		// An empty openid skips the lookup, leaving contact null, so the page gets FAILURE.
		if (!StringUtils.isEmpty(account)) {
			contact = ContactTableHelper.getContactByGuid(disEncry ? account : JssdkSecurity.decryptOpenid(account));
		}

		if (contact != null) {
			//找到联系人
			JSONObject result = new JSONObject();
			result.put("headUrl", contact.getIcon());
			result.put("name", contact.getName());

			JSONObject re = getBaseJSON(JsResponseType.SUCCESS);
			re.put("data", result);
			callJs(re);
		} else {
			//未找到联系人 返回错误信息
			JSONObject re = getBaseJSON(JsResponseType.FAILURE);
			callJs(re);
		}

	}
}
