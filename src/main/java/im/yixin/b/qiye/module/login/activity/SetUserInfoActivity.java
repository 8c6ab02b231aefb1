/*
 * Collects a name, a password and agreement to the service protocol in order to create the user
 * account. The submit button is enabled only when name and password are non-empty and the
 * agreement box is checked; one shared text watcher and the checkbox listener re-check this rule.
 * When the screen is started with fromPhone true, a show-phone box appears checked and its state
 * is sent as showPhone. The request uses the session account and secret, and action 2003 brings
 * the answer back: success logs in, 421 goes to onUserExisted, other errors show a toast, and each
 * outcome is tracked.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.b.qiye.module.login.model.AuthUserModel;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.app.qiye.module.login.widget.ClickableSpanListener;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;
import im.yixin.b.qiye.network.http.trans.CreateUserTrans;
import im.yixin.qiye.R;

public class SetUserInfoActivity extends TActionBarActivity {

    /**
     * fromPhone travels as the "extra_phone" boolean and is read back in setupViews.
     */
    public static void start(Context context, boolean fromPhone) {
        Intent intent = new Intent(context, SetUserInfoActivity.class);
        intent.putExtra("extra_phone", fromPhone);
        context.startActivity(intent);
    }

    /**
     * There is no super call, so the back key neither finishes the activity nor navigates
     * anywhere.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.getAction() == 2003) {
            LoadingDialog.dismiss();
            CreateUserTrans rev = (CreateUserTrans) remote.getPayload();
            if (rev.isSuccess()) {
                CreateUserResInfo resData = (CreateUserResInfo) rev.getResData();
                LoginManager.getInstance().onUserCreated(resData);

                LoginHelper.login2(this);

                // Tracked only after login2 has been called.
                trackEvent("Set password-complete", null);
            } else {
                if (rev.getResCode() == 421) {
                    LoginHelper.onUserExisted(this);   //帐号已存在
                } else {
                    //error
                    String hint = FNHttpResCodeUtil.getHint(2003, rev.getResCode(), rev.getResMsg(),
                            AppState.getStringRes(R.string.auto_gen_stringid206));
                    ToastUtils.showToast(getContext(), hint);
                }

                // Logged for every failure, including 421.
                trackEvent("Set password-error", null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_userinfo);
        // findViews must come first, because setupViews dereferences every field it sets.
        findViews();
        setupViews();
    }

    private void updateSubmitEnabled() {
        // A missing checkbox counts as unchecked.
        boolean isChecked = readProtocolCheck != null ? readProtocolCheck.isChecked() : false;

        // Does nothing if any of the views is still unset.
        if (submitButton != null && nameInput != null && passwordInput != null) {
            // Example: name "Li", password "abc" and box unchecked gives false, and checking the
            // box gives true; & on booleans yields the same value as && here.
            submitButton.setEnabled((nameInput.getText().length() > 0
                    && passwordInput.getText().length() > 0)
                    & isChecked);
        }
    }

    private void setupViews() {
        //view hooks
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }

        };
        // One watcher serves both fields, so an edit to either re-checks the whole enable rule.
        nameInput.addWatcher(watcher);
        // Name up to 20 characters, password up to 16; input type 1 is the value of Android's
        // InputType.TYPE_CLASS_TEXT.
        nameInput.setMaxLength(20);
        passwordInput.addWatcher(watcher);
        passwordInput.setMaxLength(16);
        passwordInput.setInputType(1);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.show(getContext(), getString(R.string.more_loading));

                // Both values are trimmed before they are sent.
                String name = nameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                // showPhone is 1 only when the screen came from the phone path and the box is
                // checked; otherwise it is 0.
                int showPhone = 0;
                if (fromPhone) {
                    showPhone = showPhoneCheck.isChecked() ? 1 : 0;
                }

                // Sends the session account and secret with the trimmed name and password; the
                // answer comes back as action 2003.
                FNHttpClient.netCreateUser(LoginSession.getInstance().account, name, password,
                        LoginSession.getInstance().secret, showPhone);
            }
        });

        AuthUserModel user = LoginSession.getInstance().user;
        boolean editable = true;
        String name = "";
        // With no session user, the name starts empty and editable.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getName())) {
                name = user.getName();
            }
            // Only isEdit 1 keeps the name editable.
            editable = user.getIsEdit() == 1;
        }

        nameInput.setTextAndHint(name, AppState.getStringRes(R.string.auto_gen_stringid205));
        nameInput.setInputEnabled(editable);
        // When the name is locked, focus goes straight to the password field.
        if (!editable) {
            passwordInput.requestFocus();
        }

        // Read after the click listener is attached; the listener reads the field at click time,
        // by which point this value has been set.
        fromPhone = getIntent().getBooleanExtra("extra_phone", false);

        if (fromPhone) {
            // On the phone path the box starts checked, so showPhone is 1 unless the user unticks
            // it.
            showPhoneCheck.setChecked(true);
            showPhoneCheck.setVisibility(View.VISIBLE);
        } else {
            showPhoneCheck.setVisibility(View.GONE);
        }
        // Ticking or unticking the agreement re-runs the same enable rule as the text fields.
        readProtocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitEnabled();
            }
        });

        setupPolicyText();
    }

    private void findViews() {
        //find views
        nameInput = (MyInput) findViewById(R.id.name);
        passwordInput = (MyInput) findViewById(R.id.password);
        submitButton = (Button) findViewById(R.id.submit);
        showPhoneCheck = (CheckBox) findViewById(R.id.show_phone);
        readProtocolCheck = (CheckBox) findViewById(R.id.read_protocol);
    }

    private void setupPolicyText() {
        // LinkMovementMethod is what lets taps on the checkbox label reach the clickable span.
        readProtocolCheck.setMovementMethod(LinkMovementMethod.getInstance());
        readProtocolCheck.setText(buildPolicySpan());
    }

    private SpannableString buildPolicySpan() {
        SpannableString policySpan = new SpannableString(getResources().getString(R.string
                .policy_tips));

        ClickableSpanListener clickableSpan = new ClickableSpanListener() {
            @Override
            public void onClick(View widget) {
                WebViewUtil.startForServerProtocol(SetUserInfoActivity.this.getContext());
            }
        };

        // Span ends are exclusive: the link covers characters 9 to 17 and the green colour 9 to
        // 18, so policy_tips must be at least 19 characters long or setSpan throws
        // IndexOutOfBoundsException.
        policySpan.setSpan(clickableSpan, 9, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        int color = getResources().getColor(R.color.txt_green);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        policySpan.setSpan(span, 9, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return policySpan;
    }

    /**
     * Set in setupViews from the "extra_phone" extra, and false when that extra is absent.
     */
    private boolean fromPhone;

    private MyInput nameInput;

    private MyInput passwordInput;

    private Button submitButton;

    private CheckBox showPhoneCheck;

    private CheckBox readProtocolCheck;

}
