/*
 * Deletes the mail that JS names by "mid", once the user confirms in a dialog. On OK it looks up
 * the message id, removes the local row, passes the id to EmailHelper.deleteMsg, reports SUCCESS
 * to JS, notifies the fragment and closes it. Cancel does nothing, so JS gets no reply in that
 * case.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.qiye.R;

public class DeleteByMid extends JsAction {
    public static final String EXTRA_PARAM = "data";

    public DeleteByMid(JSMessage jsMsg, YXWebViewFragment fragment) {
        super(jsMsg, fragment);
    }

    @Override
    public void excute() {
        JSONObject param = JSON.parseObject(getJsMessage().params);
        final String mid = param.getString("mid");
        // The dialog is shown only while the activity is alive, since it needs the activity as its
        // window context.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        String msg = mActivity.getString(R.string.inline_email_delete_title);
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                // The message id is read by mid before the local row for mid is deleted, so the
                // lookup runs first.
                String id = EmailTableHelper.getMsgIdByMid(mid);
                EmailTableHelper.delete(mid);
                EmailHelper.deleteMsg(id);
                JSONObject resultJson = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                // The activity may finish while the dialog is open. The deletion has already
                // happened by this point, and only the JS reply, the UI notification and the close
                // are skipped.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                callJs(resultJson);
                mFragment.notifyUI(3000, 3012, null);

                mFragment.close();
            }

            @Override
            public void doCancelAction() {

            }
        };
        ConfirmDialog.create(mActivity, null, msg, true, listener).show();
    }
}
