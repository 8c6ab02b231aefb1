/*
 * Lets the user enter a code sent to a mail account, in one of two modes taken from the
 * "extra_type" extra. Type 1 checks the code and then opens LoginActivity to reset the password.
 * Type 2 also shows a password field and binds the account with the password and the code.
 * onCreate binds the views and attaches watchers first, then setupViews reads the extras, fills in
 * the texts and registers a connectivity receiver, which onDestroy unregisters. Requests go out
 * through FNHttpClient, and each result comes back to onReceiveRemote keyed by an action number,
 * which either moves on or routes an error hint to one of the two inputs.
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
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.widget.ToastManager;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.trans.BindAccountTrans;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.b.qiye.network.http.trans.ValidCodeTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class GetMailAuthCodeActivity extends TActionBarActivity {
    private BroadcastReceiver networkReceiver;
    private TextView netBrokenView;
    private TextView titleView;
    private TextView subtitleView;
    private MyInput codeInput;
    private TextView resendView;
    private TextView commitView;
    /**
     * Mail account from the "extra_account" extra, used for every request this screen sends.
     */
    private String account;
    /**
     * Mode from the "extra_type" extra: 1 validates the code, 2 binds the account; isBindMode and
     * every switch read it when they run.
     */
    private int type;
    private MyInput pwInput;

    /**
     * The two extras written here are the ones setupViews reads back; the type is passed through
     * unchecked.
     */
    public static void start(Context context, String mail, int type) {
        Intent intent = new Intent(context, GetMailAuthCodeActivity.class);
        intent.putExtra("extra_account", mail);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_mail_authcode);
        bindViews();
        setupViews();
    }

    private void setupViews() {
        account = getIntent().getStringExtra("extra_account");
        // Missing extra falls back to 1, the code-validation mode. A value other than 1 or 2
        // leaves the title and button texts empty and the switch leaves the password field's
        // visibility as laid out.
        type = getIntent().getIntExtra("extra_type", 1);
        String subTitle = "", title = "", btn = "";
        String mail = account;
        subTitle = AppState.getFormattedString(R.string.auto_gen_stringid532, mail);
        switch (type) {
            case 1:
                title = AppState.getStringRes(R.string.login_txt_fpw_title);
                btn = AppState.getStringRes(R.string.login_btn_next);
                pwInput.setVisibility(View.GONE);
                setTitle(AppState.getStringRes(R.string.login_txt_fpw_action_title));
                break;
            case 2:
                title = AppState.getStringRes(R.string.login_title_auth);
                btn = AppState.getStringRes(R.string.auto_gen_stringid193);
                pwInput.setVisibility(View.VISIBLE);
                setTitle(AppState.getStringRes(R.string.login_txt_ck_action_title));
                break;
        }
        titleView.setText(title);
        subtitleView.setText(subTitle);
        commitView.setText(btn);
        LoginSession session = LoginSession.getInstance();
        // Password length limit depends on the session's third-party setting: 20 characters when
        // thirdParty is 2, otherwise 30.
        int maxlength = session.thirdParty == 2 ? 20 : 30;
        pwInput.setMaxLength(maxlength);
        pwInput.setPasswordVisible(false);

        // Code field accepts at most 6 characters.
        codeInput.setMaxLength(6);

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.create(getContext(),
                        getString(R.string.login_bind_resend_title), getString(R.string.login_ck_resend_msg),
                        getString(R.string.login_ck_resend_ok), getString(R.string.login_ck_resend_cancel), true, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                LoadingDialog.show(getContext());
                                // Resends with the current account and type; the reply arrives as
                                // action 2005 in onReceiveRemote, which dismisses the loading
                                // dialog shown just above.
                                FNHttpClient.sendCode(account, type, false);
                            }

                            @Override
                            public void doCancelAction() {

                            }
                        }).show();
            }
        });

        // Shows the network-broken banner when there is no active network or it is not available,
        // and hides it otherwise.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager conn = (ConnectivityManager) GetMailAuthCodeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = conn.getActiveNetworkInfo();
                if (network == null || !network.isAvailable()) {
                    netBrokenView.setVisibility(View.VISIBLE);
                } else {
                    netBrokenView.setVisibility(View.GONE);
                }
            }
        };
        // Commit stays disabled until the text watchers see the required input.
        commitView.setEnabled(false);
        // check network
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with unregisterReceiver in onDestroy, or the receiver outlives the
        // activity.
        registerReceiver(networkReceiver, mFilter);
    }

    private void bindViews() {
        netBrokenView = findViewById(R.id.net_broken);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        codeInput = findViewById(R.id.input_code);
        pwInput = findViewById(R.id.input_pw);
        resendView = findViewById(R.id.resend);
        commitView = findViewById(R.id.commit);
        // Watchers are attached before setupViews sets type, which is safe because isBindMode
        // reads the field each time text changes.
        codeInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit in either field clears the error hints on both fields, so an old server
                // error disappears once the user retypes.
                clearInputs();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the password field as "other" so that in bind mode both fields must be
                // non-empty.
                updateSubmitState(s, pwInput);
            }
        });

        pwInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearInputs();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(s, codeInput);
            }
        });

        // Sends the request that matches the mode; the results come back as 2006 for validCode and
        // 2124 for bindAccount.
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.show(v.getContext());
                switch (type) {
                    case 1:
                        FNHttpClient.validCode(account, codeInput.getText(), 1);
                        break;
                    case 2:
                        FNHttpClient.bindAccount(account, pwInput.getText(), codeInput.getText());
                        break;
                }
            }
        });
    }

    private void clearInputs() {
        pwInput.setErrorHint("");
        codeInput.setErrorHint("");
    }

    /**
     * In bind mode, code "123456" with an empty password gives is = false and the button is
     * disabled. In type 1 only the edited field's length counts, so any non-empty code enables it.
     */
    private void updateSubmitState(Editable s, MyInput other) {
        boolean is = true;
        if (isBindMode() && other.getText().length() <= 0) {
            is = false;
        }
        commitView.setEnabled(s.length() > 0 && is);
    }

    private boolean isBindMode() {
        return type == 2;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onReceiveRemote(Remote res) {
        switch (res.getAction()) {
            // Action 2005 is the send-code reply: a toast on success, otherwise an error hint.
            case 2005: {
                LoadingDialog.dismiss();
                SendCodeTrans payload = (SendCodeTrans) res.getPayload();
                if (payload.isSuccess()) {
                    ToastManager.getInstance()
                            .showLongRes(R.string.bind_mobile_send_sms_code_ok, AppState.getContext());
                } else {
                    showError(payload);
                }
                break;
            }
            case 2006: {
                LoadingDialog.dismiss();
                ValidCodeTrans trans = (ValidCodeTrans) res.getPayload();
                // On success, LoginActivity is opened in reset-password mode (setpwtype 1), and
                // the entered code is kept in LoginSession.secret for the next step.
                if (trans.isSuccess()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("setpwtype", 1);
                    LoginActivity.startResetPwLogin(this, intent);
                    LoginSession.getInstance().secret = codeInput.getText();
                } else {
                    showError(trans);
                }
                break;
            }

            // Actions 3033 and 3034 only close this screen.
            case 3033:
            case 3034: {
                finish();
                break;
            }

            // Bind reply: on success the LoginResInfo goes to LoginManager and the login continues
            // through LoginHelper.login2 with this activity.
            case 2124: {
                LoadingDialog.dismiss();
                BindAccountTrans trans = (BindAccountTrans) res.getPayload();
                if (trans.isSuccess()) {
                    LoginResInfo resInfo = (LoginResInfo) trans.getResData();
                    LoginManager.getInstance().onLoginResult(resInfo);
                    LoginHelper.login2((TActionBarActivity) getContext());
                } else {
                    showError(trans);
                }


                break;
            }
        }
    }

    /**
     * Builds the hint from the action, result code and message, with a fixed fallback string.
     * Outside bind mode it always goes on the code field. In bind mode, a hint that contains the
     * auth-code word goes on the code field and any other hint goes on the password field.
     */
    private void showError(FNHttpsTrans trans) {
        String hint = FNHttpResCodeUtil.getHint(
                trans.getAction(), trans.getResCode(), trans.getResMsg(),
                AppState.getStringRes(R.string.auto_gen_stringid191));
        if (!isBindMode()) {
            codeInput.setErrorHint(hint);
        } else {
            if (hint.contains(AppState.getStringRes(R.string.auth_code))) {
                codeInput.setErrorHint(hint);
            } else {
                pwInput.setErrorHint(hint);
            }
        }
    }
}
