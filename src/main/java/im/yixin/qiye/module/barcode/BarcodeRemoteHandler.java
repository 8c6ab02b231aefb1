/*
 * Turns server replies to scan-triggered requests into navigation, hints and release of the scan
 * lock. handleRemote branches on the action code: 1002 is the QR login check, 1001 a group join,
 * 2181 an export-info request and 2146 a course sign-in; other codes are ignored. On success most
 * branches open the next screen or finish the scanner. Failures show a hint and reset scanLocked
 * so the scanner accepts a new code. handleActivityResult closes the scanner when the sign result
 * screen returns close=true.
 */
package im.yixin.qiye.module.barcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.barcode.activity.ElearningSignResultActivity;
import im.yixin.b.qiye.module.main.activity.WebLoginActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.activity.TeamScanBarcodeEnterGroupActivity;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.EnterGroupByQRResInfo;
import im.yixin.b.qiye.network.http.trans.ElearningSignTrans;
import im.yixin.b.qiye.network.http.trans.EnterGroupByQRSTrans;
import im.yixin.b.qiye.network.http.trans.ExportInfoByQRTrans;
import im.yixin.b.qiye.network.http.trans.ValidQRSTrans;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class BarcodeRemoteHandler {

    /**
     * Overload for callers that have no scan lock to release.
     */
    public static final void handleRemote(Activity activity, Remote r) {
        handleRemote(activity, r, null);
    }

    public static final void handleRemote(final Activity activity, Remote r, final AtomicBoolean scanLocked) {
        if (r.getAction() == 1002) {
            if (r.getPayload() instanceof ValidQRSTrans) {
                ValidQRSTrans validQrsTrans = (ValidQRSTrans) r.getPayload();
                // A valid login code opens the web login screen with the login type from the reply
                // and closes the scanner.
                if (validQrsTrans.isSuccess()) {
                    WebLoginActivity.start(activity, validQrsTrans.getLoginType());
                    activity.finish();
                } else {
                    String hint = FNHttpResCodeUtil.getHint(validQrsTrans.getAction(), validQrsTrans.getResCode(), validQrsTrans.getResMsg(), AppState.getStringRes(R.string.auto_gen_stringid514));
                    int resultCode = validQrsTrans.getResCode();
                    // Code 405 gets a modal dialog instead of a toast, and the lock is released
                    // only when its button is clicked, so scanning stays paused meanwhile.
                    if (resultCode == 405) {
                        ConfirmDialog.create(
                                activity,
                                activity.getString(R.string.login_scan_qr_error_title),
                                hint,
                                activity.getString(R.string.login_scan_qr_error_ok),
                                false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (scanLocked != null) {
                                            scanLocked.set(false);
                                        }
                                    }
                                }).show();
                    } else {
                        ToastUtils.showToast(activity, hint);
                        if (scanLocked != null) {
                            scanLocked.set(false);
                        }
                    }
                }
            }
        } else if (r.getAction() == 1001) {
            // Dismisses the loading dialog that handleScanResult showed before the join request.
            LoadingDialog.dismiss();
            EnterGroupByQRSTrans trans = (EnterGroupByQRSTrans) r.getPayload();
            HttpResHintUtils.showHint(activity, trans);
            if (trans.isSuccess()) {
                EnterGroupByQRResInfo info = (EnterGroupByQRResInfo) trans.getResData();
                TeamScanBarcodeEnterGroupActivity.start(activity, info.getTid(), info.getUserId(), info.getTname(), info.getSize());
                activity.finish();
            } else if (trans.getResCode() == 450) {
                SessionLauncher.openTeamSession(activity, ((EnterGroupByQRResInfo) trans.getResData()).getTid());
                activity.finish();
            } else {
                HttpResHintUtils.showHint(activity, trans);
                if (scanLocked != null) {
                    scanLocked.set(false);
                }
            }
        } else if (r.getAction() == 2181) {
            LoadingDialog.dismiss();
            ExportInfoByQRTrans trans = (ExportInfoByQRTrans) r.getPayload();
            HttpResHintUtils.showHint(activity, trans);
            if (trans.isSuccess()) {
                activity.finish();
            } else if (trans.getResCode() == 450) {
                activity.finish();
            } else {
                HttpResHintUtils.showHint(activity, trans);
                if (scanLocked != null) {
                    scanLocked.set(false);
                }
            }
        } else if (r.getAction() == 2146) {
            LoadingDialog.dismiss();
            ElearningSignTrans trans = (ElearningSignTrans) r.getPayload();
            // The result screen is started with 112 for both outcomes; on success the lock stays
            // held, so no new codes are taken behind it.
            ElearningSignResultActivity.start(activity, trans.isSuccess(), 112);
            if (!trans.isSuccess() && scanLocked != null) {
                scanLocked.set(false);
            }
        }
    }

    public static final void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 112 marks the sign result screen; its close=true flag finishes the scanner too, and any
        // other result leaves it open.
        if (requestCode == 112) {
            if (data != null) {
                if (data.getBooleanExtra("close", false)) {
                    activity.finish();
                }
            }
        }
    }
}
