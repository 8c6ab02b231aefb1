/*
 * Lets the user enter a code sent by SMS or voice call to a phone account, in one of three modes
 * from AuthCodeData.type: 0 for an activation code, 1 to find a password, 2 to bind the account
 * with a password. onCreate binds the views and attaches listeners. loadExtras then splits the
 * account into area code and number and sets the texts and the password field, and a connectivity
 * receiver is registered until onDestroy. The get-code button asks for an SMS and the resend
 * dialog asks for a voice call, both through requestSms. onReceiveRemote handles the replies: 2070
 * starts the input's countdown, 2123 moves on after a code check (to SetUserInfoActivity for type
 * 0, to a password-reset login for type 1), and 2124 logs in after a bind.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.widget.ToastManager;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.qiye.module.login.view.MySmsCodeInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.req.SendSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.trans.BindAccountTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.io.Serializable;

public class GetSmsAuthCodeActivity extends TActionBarActivity {
    private BroadcastReceiver networkReceiver;

    //控件
    private TextView netBrokenView;
    private TextView titleView;
    private TextView hintView;
    private MySmsCodeInput smsCodeInput;
    private TextView resendView;
    private TextView nextButton;
    /**
     * Number part of the account, without the area code; loadExtras fills it and every request
     * uses it.
     */
    private String phoneNumber;
    /**
     * Area code split from the account, "86" when the account has no single "-" separator.
     */
    private String areaCode;
    /**
     * Mode from AuthCodeData; 0 activation, 1 find password, 2 bind, read when each event happens.
     */
    private int type;
    private MyInput passwordInput;


    /**
     * An empty or null account is replaced by the stored AccountPrefs account before the data is
     * serialized into "extra_data" for loadExtras.
     */
    public static void start(Context context, AuthCodeData data) {
        Intent intent = new Intent(context, GetSmsAuthCodeActivity.class);
        if (TextUtils.isEmpty(data.account)) {
            data.account = AccountPrefs.getAccount();
        }
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    /**
     * Serializable so it can travel as an intent extra; account is either "area-number" or a bare
     * number.
     */
    public static class AuthCodeData implements Serializable {
        public String account;
        public int type;

        public AuthCodeData(String account, int type) {
            this.account = account;
            this.type = type;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sms_authcode);
        bindViews();
        bindListeners();
        loadExtras();
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager conn = (ConnectivityManager) GetSmsAuthCodeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = conn.getActiveNetworkInfo();
                if (network == null || !network.isAvailable()) {
                    netBrokenView.setVisibility(View.VISIBLE);
                } else {
                    netBrokenView.setVisibility(View.GONE);
                }
            }
        };
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, mFilter);
    }

    private void loadExtras() {
        AuthCodeData data = (AuthCodeData) getIntent().getSerializableExtra("extra_data");
        String account = data.account;
        // "852-12345678" gives area "852" and number "12345678". "13800000000" has no dash, so the
        // area becomes "86". "1-2-3" splits into three parts, also takes the else branch, and
        // gives area "86" and number "1".
        String[] split = account.split("-");
        if (split.length == 2) {
            areaCode = split[0];
            phoneNumber = split[1];
        } else {
            areaCode = "86";
            phoneNumber = split[0];
        }
        this.type = data.type;
        String phone = LoginHelper.formatPhone(areaCode, phoneNumber);// 电话号码
        String stepTitle = "";
        String hintText = "";
        String hintBubble = "";
        String next = "";
        boolean isActiveCode = false;
        // Only type 0 sets isActiveCode, which setCodeTarget receives along with the bubble hint
        // and resend view. Types 0 and 1 differ in the code word shown in the hint.
        switch (type) {
            case 0:
                isActiveCode = true;
                stepTitle = getString(R.string.login_txt_ck_title);
                hintText = getString(R.string.login_authocode_hint, getString(R.string.active_code), phone);
                hintBubble = getString(R.string.hint_receive_active_code);
                next = getString(R.string.modify_account);
                break;
            case 1:
                stepTitle = getString(R.string.login_title_find_password);
                hintText = getString(R.string.login_authocode_hint, getString(R.string.auth_code), phone);
                hintBubble = getString(R.string.hint_receive_auth_code);
                next = AppState.getStringRes(R.string.login_txt_fpw_action_title);
                break;
            case 2:
                stepTitle = getString(R.string.login_title_auth);
                hintText = getString(R.string.login_authocode_hint, getString(R.string.auth_code), phone);
                hintBubble = getString(R.string.hint_receive_auth_code);
                next = getString(R.string.modify_account);
                // Only bind mode overrides the button text from the layout.
                nextButton.setText(AppState.getStringRes(R.string.auto_gen_stringid193));
                break;
        }


        // The action-bar title is the "next" string chosen above, not the step title.
        setTitle(next);
        titleView.setText(stepTitle);
        hintView.setText(hintText);
        smsCodeInput.setCodeTarget(hintBubble, resendView, isActiveCode);
        // The hint-when-finished behaviour is turned on only when LoginHelper does not treat the
        // area code as a foreign region.
        smsCodeInput.setHintWhenFinished(!LoginHelper.isForeignRegion(areaCode));

        // Disabled until the watchers see input.
        nextButton.setEnabled(false);

        if (isBindMode()) {
            // Same limit as the mail screen: 20 characters when the session's thirdParty is 2,
            // otherwise 30.
            int maxlength = LoginSession.getInstance().thirdParty == 2 ? 20 : 30;
            passwordInput.setMaxLength(maxlength);
            passwordInput.setPasswordVisible(false);
            passwordInput.setVisibility(View.VISIBLE);
        } else {
            passwordInput.setVisibility(View.GONE);
        }
    }

    private boolean isBindMode() {
        return type == 2;
    }

    //绑定控件
    private void bindViews() {
        netBrokenView = findViewById(R.id.login_txt_network_disconnect);
        nextButton = findViewById(R.id.login_btn_next);
        titleView = findViewById(R.id.login_txt_title);
        hintView = findViewById(R.id.login_txt_hint);
        resendView = findViewById(R.id.resend);
        smsCodeInput = findViewById(R.id.input_code_container);
        passwordInput = findViewById(R.id.input_password_container);
    }

    private void bindListeners() {
        // Attached before loadExtras sets type; isBindMode is read only when text changes, so the
        // order is safe.
        smsCodeInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isBindMode()) {
                    // In bind mode both the code and the password must be non-empty.
                    nextButton.setEnabled(s.length() > 0 && passwordInput.getText().length() > 0);
                } else {
                    nextButton.setEnabled(s.length() > 0);
                }
            }
        });
        passwordInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isBindMode()) {
                    nextButton.setEnabled(s.length() > 0 && smsCodeInput.getCode().length() > 0);
                } else {
                    nextButton.setEnabled(s.length() > 0);
                }
            }
        });
        // Resend clears the code error, asks for confirmation, and on OK requests a voice call
        // instead of an SMS.
        resendView.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              smsCodeInput.setErrorHint("");
                                              final Context context = GetSmsAuthCodeActivity.this.getContext();
                                              // Type 0 names an activation code in the dialog
                                              // text; the other modes name an auth code.
                                              String txt = AppState.getStringRes(type == 0 ? R.string.active_code : R.string.auth_code);
                                              ConfirmDialog.create(context,
                                                      "", AppState.getFormattedString(R.string.auto_gen_stringid533, txt, txt),
                                                      context.getString(R.string.bind_mobile_dialog_audio_ok), context.getString(R.string.bind_mobile_dialog_cancel), true, new ConfirmDialog.ConfirmListener() {
                                                          @Override
                                                          public void doOkAction() {
                                                              LoadingDialog.showWithMessage(getContext(), getString(R.string.more_loading));
                                                              requestSms(true);
                                                          }

                                                          @Override
                                                          public void doCancelAction() {

                                                          }
                                                      }).show();
                                          }
                                      }
        );

        // The input's own get-code button asks for a plain SMS.
        smsCodeInput.setGetCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showWithMessage(getContext(), getString(R.string.more_loading));
                requestSms(false);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBindMode()) {
                    // Binding sends the account rebuilt as "area-number"; the reply arrives as
                    // 2124. Other modes check the code and get 2123.
                    FNHttpClient.bindAccount(areaCode + "-" + phoneNumber, passwordInput.getText(), smsCodeInput.getCode());
                } else {
                    FNHttpClient.checkSmsCode(smsCodeInput.getCode(), phoneNumber, areaCode, type);
                }
            }
        });
    }

    /**
     * The voice flag is sent as 1 for a voice call and 0 for an SMS, together with the current
     * type.
     */
    public void requestSms(boolean voice) {
        FNHttpClient.sendSmsCode("", phoneNumber, areaCode, voice ? 1 : 0, type);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onReceiveRemote(Remote res) {
        switch (res.getAction()) {
            // 2070 is the send-code reply.
            case 2070:
                LoadingDialog.dismiss();
                onSendSmsResult((FNHttpsTrans) res.getPayload());
                break;
            // 2123 is the code-check reply.
            case 2123:
                LoadingDialog.dismiss();
                onCheckResult((FNHttpsTrans) res.getPayload());
                break;
            // Actions 3033 and 3034 only close this screen.
            case 3033:
            case 3034:
                finish();
                break;
            // Bind reply: on success the LoginResInfo goes to LoginManager and login continues
            // through LoginHelper.login2.
            case 2124: {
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
     * Only types 0 and 1 act on success here; a bind succeeds through action 2124 instead. Type 1
     * saves the code in LoginSession.secret before opening the reset login.
     */
    public void onCheckResult(FNHttpsTrans res) {
        if (res.isSuccess()) {
            switch (type) {
                case 0:
                    finishWithSuccess();
                    break;
                case 1:
                    LoginSession.getInstance().secret = smsCodeInput.getCode();
                    goToLogin();
                    break;
            }
        } else {
            showError(res);
        }
    }

    /**
     * Outside bind mode the hint always goes on the code input. In bind mode it goes on the code
     * input only if it mentions the auth-code word, otherwise on the password input.
     */
    private void showError(FNHttpsTrans trans) {
        String hint = FNHttpResCodeUtil.getHint(
                trans.getAction(), trans.getResCode(), trans.getResMsg(),
                AppState.getStringRes(R.string.auto_gen_stringid191));
        if (!isBindMode()) {
            smsCodeInput.setErrorHint(hint);
        } else {
            if (hint.contains(AppState.getStringRes(R.string.auth_code))) {
                smsCodeInput.setErrorHint(hint);
            } else {
                passwordInput.setErrorHint(hint);
            }
        }
    }

    /**
     * 发送短信验证码的结果.
     */
    public void onSendSmsResult(FNHttpsTrans res) {
        if (res.isSuccess()) {
            // Type 0 shows the activation-code toast; other types show the SMS-sent toast.
            int hintText = type == 0 ? R.string.active_code_sended : R.string.bind_mobile_send_sms_code_ok;
            ToastManager.getInstance()
                    .showLongRes(hintText, AppState.getContext());

            String text = hintView.getText().toString();
            // Turns the hint's wording from "will send" to "sent". After a second successful send
            // no "将" is left, so the text stays the same.
            hintView.setText(text.replaceFirst("将", "已"));

            SendSmsCodeReqInfo reqInfo = (SendSmsCodeReqInfo) res.getReqData();
            // Starts the input's countdown through its handler: what carries the request's message
            // type, and arg1 is 30 for message type 1 and 60 for any other type.
            Message msg = smsCodeInput.getHandler().obtainMessage();
            msg.what = reqInfo.getMsgType();
            if (isSmsType(reqInfo.getMsgType())) {
                msg.arg1 = 30;
            } else {
                msg.arg1 = 60;
            }
            msg.sendToTarget();
        } else {
            // Failure hints use the fixed action 2070 and a different fallback string than
            // showError, and always go on the code input.
            String hint = FNHttpResCodeUtil.getHint(
                    2070, res.getResCode(), res.getResMsg(),
                    AppState.getStringRes(R.string.auto_gen_stringid192));
            smsCodeInput.setErrorHint(hint);
        }
    }

    private boolean isSmsType(int type) {
        return type == 1;
    }

    /**
     * Saves the entered code in the session before SetUserInfoActivity opens, then closes this
     * screen.
     */
    public void finishWithSuccess() {
        LoginSession.getInstance().secret = smsCodeInput.getCode();

        SetUserInfoActivity.start(this, true);
        finish();
    }

    /**
     * Opens LoginActivity in reset-password mode (setpwtype 1) and closes this screen.
     */
    public void goToLogin() {
        Intent intent = new Intent(GetSmsAuthCodeActivity.this, LoginActivity.class);
        intent.putExtra("setpwtype", 1);
        LoginActivity.startResetPwLogin(this, intent);
        finish();
    }
}
