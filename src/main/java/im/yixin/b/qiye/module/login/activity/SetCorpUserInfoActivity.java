/*
 * Creates the enterprise user once a name is entered. The name field is prefilled from the
 * session's AuthUserModel and is locked unless its isEdit flag is 1. Submitting sends the session
 * account, the typed name and the session token, and action 2003 brings the answer back to
 * onReceiveRemote. Success records the new user with LoginManager and continues login, code 421
 * hands off to LoginHelper.onUserExisted, and any other failure shows a toast.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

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
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;
import im.yixin.b.qiye.network.http.trans.CreateUserTrans;
import im.yixin.qiye.R;

/**
 * 用于创建企业帐号
 */
public class SetCorpUserInfoActivity extends TActionBarActivity {

    private MyInput nameInput;
    private Button submitButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, SetCorpUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_corp_user_info);
        initViews();
        // fillUserInfo uses both views, so it must follow initViews.
        fillUserInfo();
    }

    private void fillUserInfo() {
        // The button starts disabled; only the name watcher enables it.
        submitButton.setEnabled(false);
        AuthUserModel user = LoginSession.getInstance().user;
        if (user != null) {
            if (!TextUtils.isEmpty(user.getName())) {
                // An empty or missing name leaves the field untouched, so the user has to type
                // one.
                nameInput.setTextAndHint(user.getName(), AppState.getStringRes(R.string.auto_gen_stringid205));
            }
            // Any isEdit value other than 1 makes the name read-only.
            nameInput.setInputEnabled(user.getIsEdit() == 1);
        }
    }

    private void initViews() {
        nameInput = (MyInput) findViewById(R.id.name);
        nameInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled for any non-empty name and disabled again when the field is cleared.
                submitButton.setEnabled(s.length() > 0);
            }
        });
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is dismissed when action 2003 arrives, whatever the outcome.
                LoadingDialog.show(getContext());
                FNHttpClient.netCreateUser(LoginSession.getInstance().account, nameInput.getText(), LoginSession.getInstance().token);
            }
        });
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
            } else if (rev.getResCode() == 421) {
                LoginHelper.onUserExisted(this);
            } else {
                //error
                String hint = FNHttpResCodeUtil.getHint(2003, rev.getResCode(), rev.getResMsg(),
                        AppState.getStringRes(R.string.auto_gen_stringid206));
                ToastUtils.showToast(getContext(), hint);
            }
        }
    }
}
