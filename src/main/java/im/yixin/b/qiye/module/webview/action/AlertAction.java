/*
 * Shows a single-button alert for a page script and answers with a plain success response once
 * that button is tapped. The title and button name are trimmed, and the button falls back to the
 * localized OK text. The alert is skipped when both title and message are empty, or when the
 * activity is missing or finishing.
 */
package im.yixin.b.qiye.module.webview.action;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

public class AlertAction extends JsAction {

    public AlertAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        JSONObject obj = JsonParseUtil.parseJsonObject(jsMessage.params);
        if (obj == null) {
            return;
        }
        String title = getString(obj, "title").trim();
        String buttonName = getString(obj, "buttonName").trim();
        if (StringUtils.isEmpty(buttonName)) {
            buttonName = AppState.getStringRes(R.string.ok);
        }
        // The message is kept untrimmed, so its own spacing reaches the dialog as sent.
        String message = getString(obj, "message");
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(message)) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        ConfirmDialog.showAlert(mActivity, title, message, buttonName, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The response carries no data; the page learns only that the alert was dismissed
                // through its button.
                JSONObject callBackJSON = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                callJs(callBackJSON);
            }
        });
    }
}
