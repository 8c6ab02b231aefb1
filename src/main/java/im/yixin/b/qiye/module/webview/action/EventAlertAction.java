/*
 * Shows a native one-button alert for a web page's JS request and answers the page with a success
 * result once the button is clicked. The params are parsed into a JSON object. A parse failure, an
 * empty title and message, or a finishing activity ends the call with no JS callback at all.
 */
package im.yixin.b.qiye.module.webview.action;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.JsonParseUtil.JsResponseType;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

public class EventAlertAction extends JsAction {

	public EventAlertAction(JSMessage jsMessage, YXWebViewFragment webViewFragment) {
		super(jsMessage, webViewFragment);
	}

	@Override
	public void excute() {
		JSONObject paramsDict = JsonParseUtil.parseJsonObject(jsMessage.params);
		if (paramsDict == null) {
			return;
		}

		// The title and button name are trimmed, so whitespace-only values count as empty; the
		// message is used as sent.
		String title = getString(paramsDict, "title").trim();
		String btnName = getString(paramsDict, "buttonName").trim();
		String message = getString(paramsDict, "message");

		//default button text when empty
		if (StringUtils.isEmpty(btnName)) {
			btnName = AppState.getStringRes(R.string.ok);
		}

		//title and message both empty
		if (StringUtils.isEmpty(title) && StringUtils.isEmpty(message)) {
			return;
		}

		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}

		// The success response is built only inside the click listener, so the page hears back
		// only after the button is pressed.
		ConfirmDialog.showAlert(mActivity,title,message,btnName,false,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject responseObj = getBaseJSON(JsResponseType.SUCCESS);
				callJs(responseObj);
			}
		});
	}

}
