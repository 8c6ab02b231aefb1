package im.yixin.b.qiye.module.login.helper;

import android.content.DialogInterface;

import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginManager;

/**
 * Cancelling the "logging in" dialog stops the IM login still under way.
 */
public class LoginCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        if (LoginHelper.loginRequest != null) {
            LoginHelper.loginRequest.abort();
            LoginHelper.loginRequest = null;
            LoadingDialog.dismiss();
            LoginManager.getInstance().onNimLoginFailed();
        }
    }
}
