/*
 * Shows a two-button confirm dialog for a page script and reports which button was pressed. Each
 * button sends a success response whose data is 1 for confirm and 2 for cancel. The title and
 * button names are trimmed. The dialog is skipped when the title and message are both empty, or
 * when the activity is missing or finishing.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class ConfirmAction extends JsAction {

    public ConfirmAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        JSONObject obj = JsonParseUtil.parseJsonObject(jsMessage.params);
        if (obj == null) {
            return;
        }
        String dialogTitle = getString(obj, "title").trim();
        String okBtnName = getString(obj, "confirmName").trim();
        String cancelBtnName = getString(obj, "cancelName").trim();
        String message = getString(obj, "message");
        if (StringUtils.isEmpty(dialogTitle) && StringUtils.isEmpty(message)) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        // Empty button names are passed to createConfirm as they are; this method supplies no
        // fallback text for them.
        ConfirmDialog.createConfirm(mActivity, dialogTitle, message, okBtnName, cancelBtnName, false, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                jsCallBack(1);
            }

            @Override
            public void doCancelAction() {
                jsCallBack(2);
            }
        }).show();

    }

    /**
     * Both buttons share this helper, so the page tells them apart only by the number in data.
     */
    private void jsCallBack(int id) {
        JSONObject callBackJSON = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        callBackJSON.put("data", id);
        callJs(callBackJSON);
    }
}
