/*
 * Changes the user's password in two steps driven by the field step. In step 0 the typed password
 * is checked by the server; once the check succeeds it is kept as oldPassword, step becomes 1 and
 * the same input field is cleared for the new password, which is then sent together with the old
 * one. Both requests go through FNHttpClient and keep their handle in httpRequest, so the loading
 * dialog can cancel the request and onReceiveRemote can tell the current response from older ones.
 * A successful update stores the returned key through LoginHelper and closes the screen.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.b.qiye.common.ui.views.widget.materialedittext.TextRevertFilter;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.UpdatePWResInfo;
import im.yixin.b.qiye.network.http.trans.UpdatePWTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWForSettingTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

/**
 * 修改密码页
 */
public class ModifyPWActivity extends TActionBarActivity {
    /**
     * Only onVerifySuccess moves it to 1, and nothing returns it to 0 while the screen stays open.
     */
    private int step = 0; // 0 输入旧密码阶段, 1 输入新密码阶段
    private TextView actionButton;
    private TextView hintView;
    private ClearableEditText passwordInput;
    private TextRevertFilter passwordValidator;
    /**
     * Set only after the server accepts the first step, and sent as the old password in the update
     * request.
     */
    private String oldPassword;
    /**
     * Handle of the latest request; each new request replaces it, so only the most recent one can
     * be cancelled or matched to a response.
     */
    private HttpTrans httpRequest;

    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyPWActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action button is created before the layout and views because setNextEnabled and
        // updateUi, reached from initViews, write to it.
        initActionButton();
        setContentView(R.layout.activity_setting_common);
        initViews();
        setupEmpty();
    }

    private void initActionButton() {
        if (actionButton == null) {
            actionButton = (TextView) ActionBarHelper.inflateActionView(this, R.layout.action_right_text_button);
            actionButton.setId(View.NO_ID);
            actionButton.setText(R.string.settings_modifypw_actionbtn_next);
            // Starts disabled until the input holds text.
            setNextEnabled(false);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onNextClicked();
                }
            });
        }
    }

    private void onNextClicked() {
        if (step == 0) {
            // 输入旧密码后触发
            verifyOldPassword();
        } else {
            // 输入新密码后提交
            submitNewPassword();
        }
    }

    private void setNextEnabled(boolean enabled) {
        if (enabled) {
            actionButton.setTextColor(getResources().getColor(R.color.fn_green));
            actionButton.setEnabled(true);
        } else {
            actionButton.setTextColor(getResources().getColor(R.color.fn_green_disable));
            actionButton.setEnabled(false);
        }
    }

    private void initViews() {
        hintView = findViewById(R.id.set_common_txt_des);
        passwordInput = findViewById(R.id.set_common_ed_pw);
        // The filter records the text before each change and decides in onTextChanged whether to
        // accept it; when it returns false, the button state is left as it was.
        passwordValidator = new TextRevertFilter(passwordInput);
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                passwordValidator.saveState(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!passwordValidator.filter(s, start, before, count)) {
                    return;
                }
                // Any non-empty text enables the button; the length rule is checked only when the
                // button is pressed.
                if (s.length() > 0) {
                    setNextEnabled(true);
                } else {
                    setNextEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action runs the same step as the button; returning false
                // lets the default handling of the action continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNextClicked();
                }
                return false;
            }
        });
        updateUi();
    }

    /**
     * Both steps reuse one input field, so the text is cleared each time a step is applied, and
     * clearing it fires the text watcher again.
     */
    private void updateUi() {
        if (step == 0) {
            setTitle(R.string.settings_change_pw);
            actionButton.setText(R.string.settings_modifypw_actionbtn_next);
            hintView.setText(R.string.settings_modifypw_txt_hint);
            passwordInput.setHint(R.string.settings_modifypw_hint);
            passwordInput.setText("");
        } else {
            setTitle(R.string.settings_modifypw_title);
            actionButton.setText(R.string.settings_modifypw_actionbtn_ok);
            hintView.setText(R.string.login_txt_pw_hint1);
            passwordInput.setHint(R.string.settings_modifypw_hint1);
            passwordInput.setText("");
        }
    }

    private void showLoading() {
        // The dialog can be cancelled, but not by a touch outside it; cancelling it also cancels
        // the request that is still pending, if there is one.
        LoadingDialog.show(this, getString(R.string.doloading), true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (httpRequest != null) {
                    FNHttpClient.cancel(httpRequest);
                }
            }
        }).setCanceledOnTouchOutside(false);
    }

    private void verifyOldPassword() {
        // Accepts 8 to 16 characters; for example, 7 or 17 characters show the format error and
        // send nothing.
        if (TextUtils.isEmpty(passwordInput.getText()) || passwordInput.getText().length() < 8
                || passwordInput.getText().length() > 16) {
            showToastRes(R.string.login_error_pw_format);
            return;
        }
        showLoading();
        httpRequest = FNHttpClient.validPWForSetting(AppState.getUserName(), passwordInput.getText().toString(), "1");
    }

    private void submitNewPassword() {
        if (TextUtils.isEmpty(passwordInput.getText()) || passwordInput.getText().length() < 8
                || passwordInput.getText().length() > 16) {
            showToastRes(R.string.login_error_pw_format);
            return;
        }
        showLoading();
        // Sends the saved old password with the new text; oldPassword is already set here, because
        // this path is reached only after onVerifySuccess has moved step to 1.
        httpRequest =
                FNHttpClient.updatePW(AppState.getUserName(), oldPassword, passwordInput.getText().toString());
    }

    @Override
    public void onReceiveRemote(Remote r) {
        if (r == null) {
            return;
        }
        // 2024: password validation response, 2012: password update response
        if (r.getAction() == 2024) {
            ValidPWForSettingTrans trans = (ValidPWForSettingTrans) r.getPayload();
            // Only a response to the current request closes the loading dialog and is handled as
            // success or error, and only while the old password is still being entered.
            if (trans.same(httpRequest)) {
                LoadingDialog.dismiss();
            }
            if (!trans.same(httpRequest) || step != 0) {
                return;
            }
            if (trans.isSuccess()) {
                onVerifySuccess();
            } else {
                showTransError(trans);
            }

        } else if (r.getAction() == 2012) {
            // Unlike the validation branch, success and error are handled for any update response,
            // while the dialog is closed only for the current one.
            UpdatePWTrans trans = (UpdatePWTrans) r.getPayload();
            if (trans.same(httpRequest)) {
                LoadingDialog.dismiss();
            }
            if (trans.isSuccess()) {
                // The response data carries the key given to LoginHelper.setSecretKey before the
                // screen closes.
                UpdatePWResInfo resInfo = (UpdatePWResInfo) trans.getResData();
                LoginHelper.setSecretKey(resInfo.getKey2());
                onPasswordUpdated();
            } else {
                showTransError(trans);
            }
        }
    }

    /**
     * Reports success, hides the keyboard and finishes, which returns to the previous screen.
     */
    private void onPasswordUpdated() {
        ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid790));
        showKeyboard(false);
        finish();
    }

    private void onVerifySuccess() {
        step = 1;
        // The old password is read before updateUi runs, because updateUi clears the input field.
        oldPassword = passwordInput.getText().toString();
        updateUi();
    }

    private void setupEmpty() {
    }

    /**
     * Shows the hint mapped from the response's action, result code and message, or a generic
     * message when no hint is found.
     */
    private void showTransError(FNHttpsTrans trans) {
        String hint = getErrorHint(trans);
        if (TextUtils.isEmpty(hint)) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid191));
        } else {
            showToast(hint);
        }
    }

    private void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    private void showToastRes(int msgRes) {
        ToastUtils.showToast(this, getString(msgRes));
    }

    private String getErrorHint(FNHttpsTrans trans) {
        return FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
