/*
 * Static helpers that build the telephone-meeting dialogs: plain notices, a recharge confirmation,
 * an action sheet, and two error handlers that turn a failed FNHttpsTrans into a dialog or a
 * toast. The error handlers branch on the transaction's result code. Code 410 goes through
 * showChargeDialog, whose confirm listener opens the charge URL in CommonWebView when one is
 * supplied. Callers pass the Context that hosts the dialog, and nothing is kept between calls.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.EasyListDialog;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class TelNowDialogHelp {
    /**
     * Title, message and the single button text all come from string resources; the last argument
     * is null, so no listener is passed for the button.
     */
    public static void showUnusable(Context context) {
        ConfirmDialog.showDialog(context, AppState.getStringRes(R.string.unbind_phone_number), AppState.getStringRes(R.string.show_unuseable_tips), AppState.getStringRes(R.string.iknow), true, null);
    }

    /**
     * Same single-button notice as showUnusable, but the title is null, so only the message and
     * button text are supplied.
     */
    public static void showUnBind(Context context) {
        ConfirmDialog.showDialog(context,
                null,
                AppState.getStringRes(R.string.show_unuseable_dialog_tips),
                AppState.getStringRes(R.string.iknow),true, null);
    }

    /**
     * The positive button carries the recharge label and the negative one the cancel text;
     * createDialog only builds the dialog, so show must be called for it to appear.
     */
    public static void showChargeDialog(Context context, String title, String msg, ConfirmDialog.ConfirmListener confirmListener) {
        String nagetiveStr = context.getResources().getString(R.string.cancel);
        ConfirmDialog dialog = ConfirmDialog.createDialog(context, title,
                msg, AppState.getStringRes(R.string.recharge_method),
                nagetiveStr, true, confirmListener);
        dialog.show();
    }

    /**
     * Result code 408 shows the server message in a one-button dialog and 410 offers recharging.
     * Any other code shows the server message as a toast, or uses HttpResHintUtils when that
     * message is blank.
     */
    public static void createError(final Context context, FNHttpsTrans trans, final String chargeUrl) {
        if (trans.getResCode() == 408) {
            String str = context.getResources().getString(R.string.ok);
            ConfirmDialog.showMessage(context, trans.getResMsg(), str);
        } else if (trans.getResCode() == 410) {
            showChargeDialog(context, AppState.getStringRes(R.string.tel_meeting_no_time), AppState.getStringRes(R.string.tel_meeting_dialog_tips1),
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            //充值
                            if (chargeUrl != null) {
                                // With a null chargeUrl the confirm action does nothing here.
                                CommonWebView.startApp(context, chargeUrl);
                            }
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    });
        } else {
            if (!StringUtils.isBlank(trans.getResMsg())) {
                ToastUtils.showToast(context, trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(context, trans);
            }
        }
    }

    /**
     * Same branching as createError; only the 410 message differs (tel_meeting_dialog_tips2
     * instead of tips1), so keep both handlers in step when changing it.
     */
    public static void addMemberError(final Context context, FNHttpsTrans trans, final String chargeUrl) {
        if (trans.getResCode() == 408) {
            String str = context.getResources().getString(R.string.ok);
            ConfirmDialog.showMessage(context, trans.getResMsg(), str);
        } else if (trans.getResCode() == 410) {
            showChargeDialog(context, AppState.getStringRes(R.string.tel_meeting_no_time), AppState.getStringRes(R.string.tel_meeting_dialog_tips2),
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            //充值
                            if (chargeUrl != null) {
                                CommonWebView.startApp(context, chargeUrl);
                            }
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    });
        } else {
            if (!StringUtils.isBlank(trans.getResMsg())) {
                ToastUtils.showToast(context, trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(context, trans);
            }
        }
    }


    /**
     * Adds one item per entry of menus, in array order, and uses cancel as the positive text;
     * callback receives item clicks. An empty array gives a sheet with only the title and cancel,
     * and a null array throws in the loop.
     */
    public static void showSheetNow(Context context, String title, String[] menus, EasyListDialog.ItemClickCallback callback) {
        EasyListDialog dialog = new EasyListDialog(context);
        dialog.setTitleText(title);
        dialog.setPositiveText(AppState.getStringRes(R.string.cancel));

        for (String menu : menus) {
            dialog.addDefaultColorItem(menu);
        }
        dialog.setItemClickCallback(callback);
        dialog.show();
    }
}
