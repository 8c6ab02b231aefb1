/*
 * Drives a multi-step sign-in flow in one screen, where the "type" extra picks which step this
 * instance shows. The static starters write that step into an intent and launch it. onCreate reads
 * it, builds the matching page, and prefills its fields. A submit sends one FNHttpClient request
 * and keeps it in httpTrans. Results come back through onReceiveRemote by action number, and each
 * branch drops results that belong to another step, then moves on by starting another step or
 * activity; the steps share data through the LoginSession singleton, and the password step ends
 * with a NIM SDK login.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.bugly.crashreport.CrashReport;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.config.app.AppConfig;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.AgreementDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.EmailUtils;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.model.AuthUserModel;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.b.qiye.module.login.session.LoginVersionGuard;
import im.yixin.qiye.module.login.view.FindPasswordPage;
import im.yixin.qiye.module.login.view.LoginPage;
import im.yixin.qiye.module.login.view.LoginPageFactory;
import im.yixin.qiye.module.login.view.LogoutDialogManager;
import im.yixin.qiye.module.login.view.PasswordPage;
import im.yixin.b.qiye.module.upgrade.UpgradeManager;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.BizLoginResInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.res.UserActiveStatusResInfo;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;
import im.yixin.b.qiye.network.http.trans.BizLoginTrans;
import im.yixin.b.qiye.network.http.trans.FindPWTrans;
import im.yixin.b.qiye.network.http.trans.GetUserActiveStatusTrans;
import im.yixin.b.qiye.network.http.trans.LoginTrans;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.b.qiye.network.http.trans.ValidCodeTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWTrans;
import im.yixin.b.qiye.network.http.trans.ValidUserTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

/**
 * 统一登录页面
 */
public class LoginActivity extends TActionBarActivity {

    /**
     * Read only when a send-code result (2005) succeeds: if true, a resend-success toast is shown.
     * submitSendCode clears it before each send from the email field.
     */
    public boolean resendRequested = false;
    /**
     * Copied from the "setpwtype" extra in mode 3. goSetPassword passes 1, and then
     * onValidPasswordSuccess goes to the password login instead of the user-info screen.
     */
    private int setPwType = 0;
    private UpgradeManager upgradeManager;

    /**
     * Page from LoginPageFactory for the current mode. Its accountEdit field holds whatever the
     * step asks for (account, code or password), and hint2View shows the account.
     */
    private LoginPage loginView;

    /**
     * Most recent HTTP request started by a submit or a button; the back interceptor cancels it
     * and clears the field.
     */
    private HttpTrans httpTrans;
    // 0 auth, 1 account, 2 code, 3 set password, 4 reset password by code, 5 biz
    private int loginMode;
    /**
     * Pending NIM login, set by loginToNim and cleared by resetLoginState; the back interceptor
     * aborts it only while it is non-null.
     */
    private AbortableFuture<LoginInfo> loginFuture;

    public static void startBizLogin(Context context, Intent param) {
        startLoginMode(context, 5, param);
    }

    public static void startAccountLogin(Context context, Intent param) {
        startLoginMode(context, 1, param);
    }

    /**
     * needKickMsg is stored as "jump_auth". In mode 0 a true value clears the saved session before
     * the page is filled, and handleNavigateBack uses it to choose where back leads.
     */
    public static void startAuthLogin(Context context, Intent param, boolean needKickMsg) {
        param = param == null ? new Intent(context, LoginActivity.class) : param;
        param.putExtra("jump_auth", needKickMsg);
        startLoginMode(context, 0, param);
    }

    public static void startCodeLogin(Context context, Intent param) {
        startLoginMode(context, 2, param);
    }

    public static void startResetCodeLogin(Context context, Intent param) {
        startLoginMode(context, 4, param);
    }

    public static void startResetPwLogin(Context context, Intent param) {
        startLoginMode(context, 3, param);
    }

    /**
     * Reuses the caller's intent so extras can ride along, as goSetPassword does with "setpwtype";
     * a null intent is replaced by one that targets this activity.
     */
    public static void startLoginMode(Context context, int mode, Intent param) {
        param = param == null ? new Intent(context, LoginActivity.class) : param;
        param.putExtra("type", mode);
        context.startActivity(param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readLoginType must run before initLoginView, because the page factory and all prefill
        // logic depend on loginMode.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        readLoginType();

        initLoginView();

        registerNetworkReceiver();

        // Assigned in onCreate so it exists before the first onResume calls checkUpgradInLogin.
        upgradeManager = UpgradeManager.getInstance();

        showAutoLoginDialog();
    }

    /**
     * Runs only while AccountPrefs still says the policy needs confirming. Accepting clears that
     * flag and starts crash reporting. Declining leaves it set, so submitLogin shows the dialog
     * again on the next submit. The dialog cannot be cancelled, so one of the two buttons must be
     * chosen.
     */
    private void showAutoLoginDialog() {
        if (AccountPrefs.isConfirmPrivatePolicy()) {
            if (isFinishing()) {
                return;
            }
            final AgreementDialog dialog = new AgreementDialog(getContext());
            dialog.setDialogTitle(AppState
                    .getStringRes(R.string.auto_gen_stringid194))
                    .setPositiveText(AppState.getStringRes(R.string.bind_mobile_dialog_audio_ok)).setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag first is what lets the next submitLogin pass its policy
                    // gate.
                    AccountPrefs.setConfirmPrivatePolicy(false);
                    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                    AgreementDialog.hasShown = true;
                    dialog.dismiss();
                }
            }).setNegativeText(AppState
                    .getStringRes(R.string.auto_gen_stringid195)).setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to PermissionUtils unchanged.
        PermissionUtils.onRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to this screen rechecks for an upgrade.
        upgradeManager.checkUpgradInLogin();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent is replaced; loginMode and the page stay as built in onCreate,
        // while later getIntent reads such as "jump_auth" in handleNavigateBack see the new
        // extras.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {

        // The receiver registered in onCreate is removed before the base teardown.
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    private IntentFilter networkFilter;
    private ConnectivityReceiver networkReceiver;

    private void registerNetworkReceiver() {
        registerReceiver2();
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver2();
    }

    /**
     * A missing "type" extra reads as -1, and the activity finishes.
     */
    private void readLoginType() {
        Intent i = getIntent();
        if (i == null) {
            this.finish();
        }

        loginMode = i.getIntExtra("type", -1);
        if (loginMode == -1) {
            this.finish();
        }
    }

    private void initLoginView() {
        loginView = LoginPageFactory.create(this, loginMode);
        // Both the next button and the keyboard action submit the same way; only the button click
        // records the tracking event.
        loginView.setActionListener(new LoginPage.ActionListener() {
            @Override
            public void onNextClick(View v) {
                submitLogin();
                trackEvent("Account-next", null);
            }

            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitLogin();
            }
        });

        // When back is intercepted, the running HTTP request is cancelled. In mode 0, a NIM login
        // in progress is also aborted, the loading state is reset, and LoginManager is told the
        // NIM login failed.
        loginView.setInterceptor(true, new LoginPage.BackInterceptCallback() {
            @Override
            public void onBackIntercepted() {
                if (httpTrans != null) {
                    FNHttpClient.cancel(httpTrans);
                    httpTrans = null;
                }

                if (loginMode == 0) {
                    if (loginFuture != null) {
                        loginFuture.abort();
                        resetLoginState();
                        LoginManager.getInstance().onNimLoginFailed();
                    }
                }
            }
        });

        // Account kept by the earlier account-check step; several modes show it as a hint or
        // prefill it.
        String accountShow = LoginSession.getInstance().account;
        switch (loginMode) {
            case 4:
                // Reset by code starts with the known account in the input, ready to send a code.
                loginView.views.accountEdit.setText(accountShow);
                loginView.views.accountEdit.requestFocus();
                break;
            // When a saved account exists, a type-2 account has its country code stripped and the
            // cursor moves to the end. Otherwise AppConfig.adminEmail is prefilled. Then the
            // kickout dialog is handled, and the case falls into case 2 to show the session
            // account as a hint.
            case 1:
                String accountLogin = AccountPrefs.getAppAccount();
                if (!TextUtils.isEmpty(accountLogin)) {
                    if (AccountPrefs.getAccountType() == 2) {
                        accountLogin = LoginHelper.stripCountryCode(accountLogin);
                    }
                    loginView.views.accountEdit.setText(accountLogin);
                    Editable ea = loginView.views.accountEdit.getText();
                    Selection.setSelection(ea, ea.length());
                } else {
                    loginView.views.accountEdit.setText(AppConfig.adminEmail);
                }
                LogoutDialogManager.getInstance().handleKickout(this);
                // falls through
            case 2:
                if (!TextUtils.isEmpty(accountShow)) {
                    loginView.views.hint2View.setText(accountShow);
                }
                break;
            // Unlike case 2, the hint is set even when the session account is empty.
            case 5:
                loginView.views.hint2View.setText(accountShow);
                break;
            case 3:
                // The cast relies on the factory returning a PasswordPage for mode 3; the page
                // type picks between the code-reset and set-password variants.
                setPwType = getIntent().getIntExtra("setpwtype", 0);
                ((PasswordPage) loginView).setPageType(setPwType);
                break;
            case 0:
                // With "jump_auth" set, the session is cleared and saved before the account is
                // read again, so the page reflects the cleared state.
                boolean jumpToAuthLogin = getIntent().getBooleanExtra("jump_auth", false);
                if (jumpToAuthLogin) {
                    LoginSession.getInstance().clear();
                    LoginSession.getInstance().saveToSettings();
                    accountShow = LoginSession.getInstance().account;
                }
                // Senior account types show the account without its country code.
                if (LoginHelper.isSeniorAccountType(LoginSession.getInstance().accountType)) {
                    accountShow = LoginHelper.stripCountryCode(accountShow);
                }
                // With no account to log in as, the flow restarts at account entry. The return
                // skips onReset and the title setup for this finished instance.
                if (TextUtils.isEmpty(accountShow)) {
                    LoginActivity.startAccountLogin(this, null);
                    finish();
                    return;
                }
                // The password field is prefilled from AppConfig.adminPassword.
                String userPw = AppConfig.adminPassword;
                loginView.views.accountEdit.setText(userPw);
                loginView.views.hint2View.setText(accountShow);
                // The bottom-left link checks the account's active status first, and the 2126
                // result decides how password recovery goes. Taps while a request is already
                // loading are ignored.
                loginView.views.bottomLeftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!loginView.isNotLoading()) {
                            return;
                        }
                        loginView.showLoading();
                        httpTrans = FNHttpClient.getUserActiveStatus(LoginSession.getInstance().account);
                    }
                });
                checkAutoJump();
                break;
            default:

                break;
        }
        // Called after all prefill so the page resets with the filled values in place.
        loginView.onReset();

        // Only the account-entry step gets a custom title, which switches to foreign phone login
        // with a fade and finishes this screen.
        if (loginMode == 1) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView title = (TextView) View.inflate(this, R.layout.custom_title, null);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForeignPhoneLoginActivity.start(v.getContext(), "");
                    LoginActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    LoginActivity.this.finish();
                }
            });
            title.setText(R.string.foreign_phone_login);
            getSupportActionBar().setCustomView(title, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Returns the raw text of accountEdit, whatever the current step asks for there, or an empty
     * string when the editable is null.
     */
    private String getPassword() {
        if (loginView.views.accountEdit.getText() != null) {
            return loginView.views.accountEdit.getText().toString();
        }
        return "";
    }

    private void submitLogin() {
        // Every submit is blocked until the privacy policy has been accepted in the dialog.
        if (AccountPrefs.isConfirmPrivatePolicy()) {
            showAutoLoginDialog();
            return;
        }
        // Each branch sends one request, whose result comes back in onReceiveRemote under the
        // action handled for that mode.
        switch (loginMode) {
            case 1:
                submitValidUser();
                break;
            case 0:
                submitNetLogin();
                break;
            case 2:
                submitValidCode();
                break;
            case 3:
                submitResetPassword();
                break;
            case 4:
                submitSendCode();
                break;
            case 5:
                submitBizLogin();
                break;
            default:
                break;
        }
    }

    private void submitSendCode() {
        // When currentType is 0, the field holds an email and a code is sent to it. Otherwise the
        // field holds the received code, which is checked with type 1.
        if ((((FindPasswordPage) loginView).currentType == 0)) {
            // A null or non-email value shows the email format error without sending anything.
            if (loginView.views.accountEdit.getText() == null ||
                    !EmailUtils.isEmail(loginView.views.accountEdit.getText().toString())) {
                showEmailFormatError();
                return;
            } else {
                loginView.showLoading();
                resendRequested = false;
                // Its result arrives as action 2005, which in mode 4 switches the page to code
                // entry.
                httpTrans = FNHttpClient.sendCode(loginView.views.accountEdit.getText().toString(), 1, false);
            }
        } else {
            loginView.showLoading();
            // The code is checked against the session account; a 2006 success in mode 4 leads to
            // goSetPassword.
            httpTrans = FNHttpClient.validCode(LoginSession.getInstance().account, loginView.views.accountEdit.getText().toString(), 1);
        }
    }

    /**
     * Only emptiness is checked here; there is no length rule, unlike submitResetPassword.
     */
    private void submitBizLogin() {
        String pw = getPassword();

        if (TextUtils.isEmpty(pw)) {
            showErrorRes(R.string.login_error_pw_format);
            return;
        }
        loginView.showLoading();
        httpTrans = FNHttpClient.bizLogin(LoginSession.getInstance().account, getPassword());
    }

    private void submitResetPassword() {
        String pw = getPassword();

        // Length must be 8 to 16 inclusive: 7 characters is rejected, 8 and 16 pass, 17 is
        // rejected.
        if (TextUtils.isEmpty(pw)
                || (pw.length() < 8) || (pw.length() > 16)) {
            showErrorRes(R.string.login_error_pw_format);
            return;
        } else {
            // currentType == 1 is the reset flow started from mode 4, which uses the stored secret.
            // Any other value sets the password through validPW.
            if (((PasswordPage) loginView).currentType == 1) {
                loginView.showLoading();
                // Sends the secret saved by goSetPassword; the result comes back as action 2008.
                httpTrans = FNHttpClient.findPW(LoginSession.getInstance().account, LoginSession.getInstance().secret, getPassword());
            } else {
                loginView.showLoading();
                // Its result comes back as action 2007, handled by onValidPasswordSuccess.
                httpTrans = FNHttpClient.validPW(LoginSession.getInstance().account, getPassword(), "2");
            }

        }

    }

    /**
     * Sends the entered code with type 0 for the session account; a 2006 success calls
     * onValidCodeSuccess, which keeps the code as the session secret.
     */
    private void submitValidCode() {

        String input = getPassword();

        if (TextUtils.isEmpty(input)) {
            showError(AppState.getStringRes(R.string.auto_gen_stringid196));
            return;
        }

        loginView.showLoading();
        httpTrans = FNHttpClient.validCode(LoginSession.getInstance().account, getPassword(), 0);
    }

    private void submitValidUser() {
        // Whitespace-only input trims to empty and is reported as an email format error.
        String account = getPassword().trim();

        if (account.length() == 0) {
            showEmailFormatError();
            return;
        }

        loginView.showLoading();
        // Its result arrives as action 2002 and is handled by handleValidUser.
        httpTrans = FNHttpClient.netValidUser(account);
    }

    @Override
    public void onNavigateUpClicked() {
        // Up navigation is ignored while a request is loading.
        if (loginView.isLoading()) {
            return;
        }
        // handleNavigateBack returns false on every path, so the default up handling always
        // follows it.
        handleNavigateBack();
        super.onNavigateUpClicked();
    }

    /**
     * Each case first checks loginMode, because several LoginActivity instances can be open at
     * once: goSetPassword starts a new one without finishing the current one. A result is handled
     * only by the step that sent it, and that step hides its loading indicator.
     */
    @Override
    public void onReceiveRemote(Remote r) {
        int action = r.getAction();
        switch (action) {
            case 2126: // 用户激活状态
            {
                if (loginMode != 0) {
                    return;
                }
                Logger.log("loginactivity::login:get_active_status");

                loginView.hideLoading();
                GetUserActiveStatusTrans trans = (GetUserActiveStatusTrans) r.getPayload();
                // On success, state 1 routes to password recovery, and states 0, 2 and 5 pick a
                // message. showError runs for every state, with an empty string for state 1 and
                // for unlisted states.
                if (trans.isSuccess()) {
                    UserActiveStatusResInfo resData = (UserActiveStatusResInfo) trans.getResData();
                    if (resData != null) {
                        int activeState = resData.getState();
                        String textToShow = "";
                        switch (activeState) {
                            case 1:
                                // Third-party types 2 and 3 recover on a web page. Type-2 accounts
                                // use the email kept by saveValidUser instead of the account.
                                if (LoginSession.getInstance().thirdParty == 2
                                        || LoginSession.getInstance().thirdParty == 3) {
                                    String account;
                                    if (LoginSession.getInstance().accountType == 2) {
                                        account = AccountPrefs.getSpecialMail();
                                    } else {
                                        account = LoginSession.getInstance().account;
                                    }
                                    WebViewUtil.startForFindPW(getContext(), account);
                                } else {
                                    // Otherwise, email type 1 opens the reset-by-code step, and
                                    // type 2 opens SMS code entry with purpose 1.
                                    int accountType = LoginSession.getInstance().accountType;
                                    if (accountType == 1) {
                                        startResetCodeLogin(getContext(), null);
                                    } else if (accountType == 2) {
                                        GetSmsAuthCodeActivity.start(getContext(),
                                                new GetSmsAuthCodeActivity.AuthCodeData(LoginSession.getInstance().account, 1));
                                    }
                                }
                                break;
                            case 0:
                                textToShow = getString(R.string.cannot_find_password_for_inactive);
                                break;
                            case 2:
                                textToShow = getString(R.string.cannot_find_password_for_logout);
                                break;
                            case 5:
                                textToShow = AppState.getStringRes(R.string.auto_gen_stringid197);
                                break;
                            default:
                                break;
                        }
                        showError(textToShow);
                    }
                } else {
                    showTransError(trans);
                }
            }
            break;
            case 2002: //验证用户有效 校验邮箱
            {
                if (loginMode != 1) {
                    return;
                }
                loginView.hideLoading();

                ValidUserTrans trans = (ValidUserTrans) r.getPayload();
                if (trans.isSuccess()) {
                    handleValidUser((ValidUserResInfo) trans.getResData());
                } else {
                    showTransError(trans);
                    trackEvent("Account-error", null);
                }
            }

            break;
            case 2004: // 网络登录
            {
                if (loginMode != 0) {
                    return;
                }

                loginView.hideLoading();

                LoginTrans trans = (LoginTrans) r.getPayload();
                // The server login result is handed to LoginManager first, then the NIM login
                // starts. loginToNim shows loading again, so the page stays busy until NIM
                // answers.
                if (trans.isSuccess()) {
                    LoginResInfo resData = (LoginResInfo) trans.getResData();
                    LoginManager.getInstance().onLoginResult(resData);

                    loginToNim();

                    trackEvent("Password filling-log in", null);
                } else {
                    showTransError(trans);
                    trackEvent("Password filling-log in", null);
                }
            }

            break;
            case 2005: // 验证码发送
            {
                // Both the code-login and reset-by-code steps send codes, so either can own this
                // result.
                if (!(loginMode == 2
                        || loginMode == 4)) {
                    return;
                }
                Logger.log("loginactivity::login:valid_code");

                loginView.hideLoading();

                SendCodeTrans trans = (SendCodeTrans) r.getPayload();
                if (trans.isSuccess()) {
                    if (resendRequested) {
                        ToastUtils.showToast(this, getString(R.string
                                .login_ck_resend_code_success));
                    }

                    if (loginMode == 4) {
                        fillAccountForResend();
                    }
                } else {

                    // In reset mode, code 406 still moves the page to code entry, with the server
                    // hint as a toast. Every other failure goes to showTransErrorToast.
                    if (loginMode == 4
                            && (trans.getResCode() == 406)) {
                        fillAccountForResend();

                        //show error
                        ToastUtils.showToast(this, FNHttpResCodeUtil.getHint(action,
                                trans.getResCode(), trans.getResMsg()));
                    } else {
                        showTransErrorToast(trans);
                    }
                }
            }
            break;
            case 2006: //校验验证码
            {
                if (!(loginMode == 2
                        || loginMode == 4)) {
                    return;
                }
                Logger.log("loginactivity::login:valid_code");
                loginView.hideLoading();
                ValidCodeTrans trans = (ValidCodeTrans) r.getPayload();
                if (trans.isSuccess()) {
                    // A valid code finishes code login in mode 2, or opens the new-password step
                    // in mode 4.
                    if (loginMode == 2) {
                        onValidCodeSuccess();
                    } else if (loginMode == 4) {
                        goSetPassword();
                    }
                    trackEvent("Verification code-next", null);
                } else {
                    showTransError(trans);
                    if (loginMode == 2) {
                        trackEvent("Verification code-error", null);
                    }
                }
            }
            break;
            case 2007: {
                // Modes 3 and 5 both accept this result. Only mode 3 acts on success, and both
                // show errors.
                if (!(loginMode == 3
                        || loginMode == 5)) {
                    return;
                }
                Logger.log("loginactivity::login:valid_pw");

                loginView.hideLoading();

                ValidPWTrans trans = (ValidPWTrans) r.getPayload();
                if (trans.isSuccess()) {
                    if (loginMode == 3) {
                        onValidPasswordSuccess();
                    }
                } else {
                    showTransError(trans);
                }
            }
            break;
            case 2027: {
                if (loginMode != 5) {
                    return;
                }

                loginView.hideLoading();

                BizLoginTrans trans = (BizLoginTrans) r.getPayload();
                // A user model holding only the edit flag and the name is stored in the session
                // before moving on.
                if (trans.isSuccess()) {
                    BizLoginResInfo resData = (BizLoginResInfo) trans.getResData();
                    AuthUserModel user = new AuthUserModel();
                    user.setIsEdit(resData.getIsEdit());
                    user.setName(resData.getName());
                    LoginSession.getInstance().user = user;
                    onBizLoginSuccess(resData);
                } else {
                    showTransError(trans);
                }
            }

            break;
            case 2008: // 重设密码
            {
                if (loginMode != 3) {
                    return;
                }

                loginView.hideLoading();

                FindPWTrans trans = (FindPWTrans) r.getPayload();
                if (trans.isSuccess()) {
                    onResetPasswordSuccess();
                } else {
                    showTransError(trans);
                }
            }
            break;
            // Finishes whatever step this instance is showing.
            case 3033:
                finish();
                break;
            // Same action number that onResetPasswordSuccess posts. The mode-4 screen left open by
            // goSetPassword closes, and a mode-0 screen clears its password field.
            case 3034:
                if (loginMode == 4) {
                    finish();
                } else if (loginMode == 0) {
                    loginView.views.accountEdit.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hint text comes from the action, result code and server message.
     */
    private String getTransHint(FNHttpsTrans trans) {
        return FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg());
    }

    /**
     * An empty hint always gives the generic toast, even for code 420. A non-empty hint with code
     * 420 opens the deleted-account dialog, and any other hint is shown inline on the page.
     */
    private void showTransError(FNHttpsTrans trans) {
        String hint = getTransHint(trans);
        if (TextUtils.isEmpty(hint)) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid191));
        } else {
            if (trans.getResCode() == 420) {
                showDeletedAccountDialog();
            } else {
                showError(hint);
            }
        }
    }

    /**
     * OK restarts at account entry and finishes this screen; cancel only closes the dialog.
     */
    private void showDeletedAccountDialog() {
        ConfirmDialog.create(this, getString(R.string.login_txt_deleted_title),
                getString(R.string.login_txt_deleted_msg),
                getString(R.string.login_txt_deleted_ok),
                getString(R.string.login_txt_deleted_cancel),
                true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        startAccountLogin(LoginActivity.this, null);
                        LoginActivity.this.finish();
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }

    /**
     * Same rules as showTransError, except that the hint is shown as a toast instead of inline.
     */
    private void showTransErrorToast(FNHttpsTrans trans) {
        String hint = getTransHint(trans);
        if (TextUtils.isEmpty(hint)) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid191));
        } else {
            if (trans.getResCode() == 420) {
                showDeletedAccountDialog();
            } else {
                ToastUtils.showToast(this, hint);
            }
        }
    }

    /**
     * The 3034 notice lets the reset-by-code screen behind this one close before this one finishes
     * too.
     */
    private void onResetPasswordSuccess() {
        ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid198));
        notifyUI(3000, 3034, null);
        finish();
    }

    /**
     * Opens mode 3 with setpwtype 1, then keeps the code just verified as the session secret,
     * which submitResetPassword later sends with findPW.
     */
    private void goSetPassword() {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("setpwtype", 1);
        startResetPwLogin(this, i);
        LoginSession.getInstance().secret = loginView.views.accountEdit.getText().toString();
    }

    /**
     * Page type 1 means the next submitSendCode takes its code-check branch; the hint shows the
     * account the code went to.
     */
    private void fillAccountForResend() {
        FindPasswordPage page = ((FindPasswordPage) loginView);
        page.setPageType(1);
        page.views.hint2View.setText(LoginSession.getInstance().account);
    }

    /**
     * The current version is recorded, and the server answer is saved to the session before any
     * check, even for an invalid account. Checks then run in order: validity, then the Kolibri
     * flag, then state. A state-0 account with third party 1 goes to code login if it is an email
     * account, or to SMS if not; third party 2 or 3 goes to biz login. State 1 goes straight to
     * password login unless activation is needed, in which case it goes by mail or SMS depending
     * on account type.
     */
    private void handleValidUser(ValidUserResInfo resData) {
        LoginVersionGuard.applyCurrentVersion();

        LoginSession ls = saveValidUser(resData);

        if (resData.getIsValid() == 0) { // 无效账号
            showEmailFormatError();
        } else if (resData.getIsKolibri() == 0) {
            showErrorRes(R.string.login_error_no_account);
        } else if (resData.getState() == 0) {
            if (resData.getThirdParty() == 1) { //走验证码
                if (ls.accountType == 1) {
                    startCodeLogin(this, null);
                } else {
                    GetSmsAuthCodeActivity.start(this, new GetSmsAuthCodeActivity.AuthCodeData(ls.account, 0));
                }
            } else if (resData.getThirdParty() == 2 || resData.getThirdParty() == 3) {
                startBizLogin(this, null);
            }
        } else if (resData.getState() == 1) {
            if (resData.getNeedActive() == 0) { // 不需要激活的，直接登录
                startAuthLogin(this, null, false);
            } else {
                if (resData.getAccountType() == 1) {
                    GetMailAuthCodeActivity.start(this, LoginSession.getInstance().account,
                            2);
                } else if (resData.getAccountType() == 2) {
                    GetSmsAuthCodeActivity.start(this, new GetSmsAuthCodeActivity.AuthCodeData(ls.account, 2));
                }
            }

        } else if (resData.getState() == 2) { // 已删除
            showErrorRes(R.string.login_error_deleted);
        }
    }

    /**
     * Copies the answer into the LoginSession singleton and keeps the email in AccountPrefs, which
     * the 2126 handler reads for type-2 web recovery.
     */
    private LoginSession saveValidUser(ValidUserResInfo resData) {
        LoginSession ls = LoginSession.getInstance();
        ls.account = resData.getAccount();
        ls.thirdParty = resData.getThirdParty();
        ls.state = resData.getState();
        ls.user = resData.getUser();
        ls.needBind = resData.getNeedBind();
        ls.accountType = resData.getAccountType();
        AccountPrefs.setSpecialMail(resData.getEmail());
        return ls;
    }

    private void onBizLoginSuccess(BizLoginResInfo resInfo) {
        // The entered password becomes the session token before SetCorpUserInfoActivity starts.
        LoginSession.getInstance().token = getPassword();
        LoginSession.getInstance().userName = resInfo.getName();
        SetCorpUserInfoActivity.start(this);
        finish();
    }

    private void onValidPasswordSuccess() {
        // The new password is kept as the session token. setPwType 1 returns to password login;
        // any other value goes on to profile setup.
        LoginSession.getInstance().token = getPassword();
        if (setPwType == 1) {
            startAuthLogin(this, null, false);
        } else {
            SetUserInfoActivity.start(this, false);
        }
    }

    private void onValidCodeSuccess() {
        LoginSession.getInstance().secret = getPassword();
        SetUserInfoActivity.start(this, false);
    }

    private void registerReceiver2() {
        // Listens for connectivity changes so the page's disconnect banner follows the network.
        networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new ConnectivityReceiver();
        this.registerReceiver(networkReceiver, networkFilter);
    }

    private void unregisterReceiver2() {
        this.unregisterReceiver(networkReceiver);
    }

    /**
     * ***************************** Login ***************************************
     */

    private void submitNetLogin() {

        // Key2 is reset to an empty string before every password login request.
        FNHttpsPolicy.setKey2("");

        String account = LoginSession.getInstance().account;
        String pw = loginView.views.accountEdit.getText().toString();

        // An empty password shows the error text and sends nothing, so no loading is shown.
        if (TextUtils.isEmpty(pw)) {
            loginView.setErrorText(AppState.getStringRes(R.string.auto_gen_stringid199));
            return;
        }

        loginView.showLoading();
        httpTrans = FNHttpClient.netLogin(account, pw);
    }

    private void checkAutoJump() {
        // A handled kickout only hides the keyboard. Otherwise, when the version guard reports an
        // upgrade, the flow restarts at account entry.
        if (LogoutDialogManager.getInstance().handleKickout(this)) {
            showKeyboard(false);
        } else if (LoginVersionGuard.checkVersionUpgrade()) { // no kick out, check version
            LoginActivity.startAccountLogin(this, null);
            finish();
        }
    }

    private void loginToNim() {
        loginView.showLoading();
        final String account = AppState.getAccount();
        final String token = AppState.getToken();

        // Account and token are read from AppState, after onLoginResult has handled the server
        // login.
        loginFuture = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        loginFuture.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                handleLoginInfo(param);
            }

            public void handleLoginInfo(LoginInfo param) {
                LoginHelper.onLoginSuccess(LoginActivity.this);
            }

            // Each failure tells LoginManager and resets the loading state. Codes 302 and 404
            // share one message, 408 and 415 each have their own, and any other code gets a
            // generic NIM message.
            @Override
            public void onFailed(int code) {
                Logger.log("nim login failed code ==" + code);
                LoginManager.getInstance().onNimLoginFailed();
                resetLoginState();

                if (code == 302 || code == 404) {
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.login_failed));
                } else if (code == 408) {
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.login_failed_408));
                } else if (code == 415) {
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.login_failed_415));
                } else {
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.login_failed_nim));
                }
            }

            // An exception resets the state like a failure, but shows no toast.
            @Override
            public void onException(Throwable exception) {
                LoginManager.getInstance().onNimLoginFailed();
                resetLoginState();
            }
        });
    }

    /**
     * Clearing the future also stops a later back press from aborting a login that has already
     * finished.
     */
    private void resetLoginState() {
        loginFuture = null;
        loginView.hideLoading();
    }

    private void showEmailFormatError() {
        showErrorRes(R.string.login_error_email_format);
    }

    private void showError(String error) {
        loginView.showErrorMessage(error);
    }

    private void showErrorRes(int resId) {
        loginView.showErrorRes(resId);
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context
                    .CONNECTIVITY_SERVICE);

            NetworkInfo net = cm.getActiveNetworkInfo();
            if (net != null && net.isAvailable()) {
                loginView.setNetworkDisconnectVisible(false);
            } else {
                loginView.setNetworkDisconnectVisible(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs only when the page's handleBack returns true. In mode 3 nothing more happens, so
        // back does not leave the set-password step. Other modes call handleNavigateBack, which
        // always returns false, and then the default back.
        if (loginView.handleBack()) {
            if (loginMode != 3) {
                if (handleNavigateBack()) {
                    return;
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * With "jump_auth" set, back reopens an entry screen: foreign phone login for a type-2 account
     * whose number LoginHelper reports as foreign, or account login otherwise.
     */
    private boolean handleNavigateBack() {
        boolean jumpToAuthLogin = getIntent().getBooleanExtra("jump_auth", false);
        if (jumpToAuthLogin) {
            int accountType = LoginSession.getInstance().accountType;
            String account = LoginSession.getInstance().account;
            boolean foreignPhoneUser = accountType == 2 ? LoginHelper.isForeignPhone(account) : false;
            if (foreignPhoneUser) {
                ForeignPhoneLoginActivity.start(this, account);
            } else {
                startAccountLogin(getContext(), null);
            }
        }
        return false;
    }

    @Override
    protected boolean isCanAutoFinishAtLogin() {
        return false;
    }
}
