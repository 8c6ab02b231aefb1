/*
 * Starts an upgrade check when the web page asks for one and handles its outcome. excute registers
 * the action with JsActionManager, sets the request code and calls enterUpgrade, which, if the
 * activity is alive and the network check passes, shows a loading dialog and starts the upgrade
 * request, keeping its transaction. The answer arrives through onActivityResult, which matches it
 * against that transaction before dismissing the dialog and passing it to UpgradeManager.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.upgrade.UpgradeManager;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

public class UpgradAction extends JsAction {

    /**
     * Transaction of the pending request; onActivityResult ignores any result whose payload is not
     * this same transaction.
     */
    private HttpTrans mUpgradeHttpTrans;

    public UpgradAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JsActionManager.getInstance(mFragment).saveAction(this);
        requsetCode = 7;
        enterUpgrade();
    }

    private void enterUpgrade() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        // Returns before the dialog is shown when checkNetworkWithRes fails, so no loading dialog
        // is left open without a request behind it.
        if(!NetworkUtils2.checkNetworkWithRes(mActivity, R.string.network_is_not_available))
            return;
        LoadingDialog.show(mActivity, AppState.getStringRes(R.string.auto_gen_stringid388));
        mUpgradeHttpTrans = FNHttpClient.getUpgradeMsg(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivity == null || mActivity.isFinishing())
            return;
        Remote remote = data.getParcelableExtra("downPackage");
        // Only results with action 2016 that carry the transaction started in enterUpgrade are
        // handled; the loading dialog stays up until that one arrives.
        if(remote.getAction() == 2016) {
            FNHttpsTrans httpsTrans = (FNHttpsTrans) remote.getPayload();
            if (httpsTrans.same(mUpgradeHttpTrans)) {
                LoadingDialog.dismiss();
                if (httpsTrans.isSuccess()) {
                    // A getExistUpdate() of 0 gets a toast first, but processUpgrade is called on
                    // every successful result either way.
                    if (((GetUpgradeResInfo)httpsTrans.getResData()).getExistUpdate() == 0) {
                        ToastUtils.showToast(mActivity, R.string.setting_upgrade_last_version);
                    }
                    UpgradeManager.getInstance().processUpgrade(mActivity, remote, true);
                }
            }
        }
    }
}
