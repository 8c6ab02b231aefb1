package im.yixin.b.qiye.module.login.helper;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.ToastUtils;

/**
 * The result of the IM login with a new user's account and token: on success the session starts
 * and the main screen opens; otherwise the stored login data is dropped and the user is told.
 */
public class NimLoginCallback implements RequestCallback<LoginInfo> {

    private final String account;
    private final String token;
    private final TActionBarActivity host;

    public NimLoginCallback(String account, String token, TActionBarActivity host) {
        this.account = account;
        this.token = token;
        this.host = host;
    }

    @Override
    public void onSuccess(LoginInfo param) {
        finish();
        LoginDataStore.getInstance().onSessionStart(account, token);
        LoginHelper.onLoginSuccess(host);
    }

    @Override
    public void onFailed(int code) {
        fail();
    }

    @Override
    public void onException(Throwable exception) {
        fail();
    }

    private void fail() {
        finish();
        LoginManager.getInstance().onNimLoginFailed();
        ToastUtils.showToast(host, host.getString(R.string.login_failed_nim));
    }

    private void finish() {
        LoginHelper.loginRequest = null;
        LoadingDialog.dismiss();
    }
}
