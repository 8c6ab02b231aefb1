/*
 * Collects the user's name, department, position and mobile after login, sends them to create the
 * user, and on success signs in to the NIM service. The launch helpers store a mode flag in the
 * intent. onCreate copies that flag into the static loginType, picks the title and button text,
 * and in mode 0 prefills the fields from LoginSession. submit posts the create-user request, and
 * the result comes back through onReceiveRemote as action 2003, where the returned data is saved
 * and the NIM login is started with a callback.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.materialedittext.MaterialEditText;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.helper.LoginCancelListener;
import im.yixin.b.qiye.module.login.helper.LoginDataStore;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.b.qiye.module.login.helper.NimLoginCallback;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;
import im.yixin.b.qiye.network.http.trans.CreateUserTrans;
import im.yixin.qiye.R;

/**
 * 登录辅助信息界面
 *
 */
public class LoginProfileActivity extends TActionBarActivity {

    private static String loginTypeKey = "key_type";
    /**
     * Static, so the mode is shared by all instances and holds the last launched one; 1 is the
     * default when the intent has no extra.
     */
    private static int loginType = 1;

    public static void startWithoutFn(Context context) {
        Intent intent = new Intent(context, LoginProfileActivity.class);
        intent.putExtra(loginTypeKey, 1);
        context.startActivity(intent);
    }

    public static void startWithFn(Context context) {
        Intent intent = new Intent(context, LoginProfileActivity.class);
        intent.putExtra(loginTypeKey, 0);
        context.startActivity(intent);
    }

    /**
     * UI相关
     */
    private TextView titleText;
    /**
     * Package-private so the static submit, which receives the activity, can read them.
     */
    MaterialEditText nameInput;
    MaterialEditText departmentInput;
    MaterialEditText positionInput;
    MaterialEditText mobileInput;
    Button submitButton;

    /**
     * 提交资料，姓名必填
     */
    static void submit(LoginProfileActivity activity) {
        // The name check runs on the untrimmed text. The optional fields are set only when they
        // have text, and each is trimmed.
        if (activity.nameInput.getText() != null && !TextUtils.isEmpty(activity.nameInput.getText().toString())) {
            Contact contact = new Contact();
            contact.setEmail(LoginSession.getInstance().email);
            contact.setName(activity.nameInput.getText().toString().trim());
            if (activity.departmentInput.getText() != null && !TextUtils.isEmpty(activity.departmentInput.getText().toString())) {
                contact.setDepartment(activity.departmentInput.getText().toString().trim());
            }
            if (activity.positionInput.getText() != null && !TextUtils.isEmpty(activity.positionInput.getText().toString())) {
                contact.setPosition(activity.positionInput.getText().toString().trim());
            }
            if (activity.mobileInput.getText() != null && !TextUtils.isEmpty(activity.mobileInput.getText().toString())) {
                contact.setMobile(activity.mobileInput.getText().toString().trim());
            }
            // No result is handled here; the response is delivered to onReceiveRemote.
            FNHttpClient.netCreateUser(contact, LoginSession.getInstance().loginId,
                    LoginSession.getInstance().loginToken);
        } else {
            // Without a name no request is sent and only a toast is shown.
            ToastUtils.showToast(activity, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_profile);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra defaults to 1, the same value startWithoutFn puts.
            loginType = intent.getIntExtra(loginTypeKey, 1);
        }

        setDisplayHomeAsUpEnabled(false);
        setTitle("");
        titleText = (TextView) findViewById(R.id.login_txt_title);
        nameInput = (MaterialEditText) findViewById(R.id.login_pf_ed_name);
        nameInput.autoValidate = false;
        departmentInput = (MaterialEditText) findViewById(R.id.login_pf_ed_dp);
        departmentInput.autoValidate = false;
        positionInput = (MaterialEditText) findViewById(R.id.login_pf_ed_position);
        positionInput.autoValidate = false;
        mobileInput = (MaterialEditText) findViewById(R.id.login_pf_ed_mobile);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mobileInput.autoValidate = false;
        mobileInput.setOnEditorActionListener(new ProfileEditorActionListener(this));

        submitButton = (Button) findViewById(R.id.login_btn_pf_submint);
        // Stays disabled until a name exists; in mode 0 a prefilled name enables it right away.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new SubmitClickListener(this));

        if (loginType == 1) { // 不连接关联FN
            titleText.setText(R.string.login_pf_txt_title_no_fn);
            submitButton.setText(R.string.login_pf_btn_action);
        } else { // 连接关联FN
            titleText.setText(R.string.login_pf_txt_title);
            submitButton.setText(R.string.login_pf_btn_complete);

            // Each session value is copied only when non-empty; otherwise the field keeps its own
            // text.
            String name = LoginSession.getInstance().name;
            if (!TextUtils.isEmpty(name)) {
                nameInput.setText(name);
                submitButton.setEnabled(true);
            }

            String dep = LoginSession.getInstance().department;
            if (!TextUtils.isEmpty(dep)) {
                departmentInput.setText(dep);
            }

            String pos = LoginSession.getInstance().position;
            if (!TextUtils.isEmpty(pos)) {
                positionInput.setText(pos);
            }

            String mobile = LoginSession.getInstance().mobile;
            if (!TextUtils.isEmpty(mobile)) {
                mobileInput.setText(mobile);
            }
        }

        nameInput.textListener = new NameTextWatcher(this);
    }

    /**
     * 接收内部数据处理
     */
    @Override
    public void onReceiveRemote(Remote resp) {
        Logger.log("onReceiveRemote");
        if (resp == null) {
            return;
        }
        switch (resp.getAction()){
            case 2003: // 创建用户请求
                // The payload is cast to CreateUserTrans, so action 2003 has to carry that type.
                CreateUserTrans userTrans = (CreateUserTrans) resp.getPayload();
                if (userTrans.isSuccess()) { // 请求注册返回成功
                    CreateUserResInfo userResInfo = (CreateUserResInfo) userTrans.getResData();

                    // 存储注册之后的云信参数
                    LoginDataStore.clear();
                    // Runs after the clear above, and the account and token below are read from
                    // AppState only after this save.
                    LoginDataStore.save(userResInfo);

                    // 登陆云信
                    LoadingDialog.show(this, getString(R.string.logining),
                            true, new LoginCancelListener()).setCanceledOnTouchOutside(false);
                    Logger.log("start nim login");
                    final String account = AppState.getAccount();
                    final String token = AppState.getToken();
                    Logger.log("account==" + account);
                    LoginInfo info = new LoginInfo(account, token);
                    // The request is stored in the static LoginHelper.loginRequest before its
                    // callback is set, so it stays reachable after this method returns.
                    // NimLoginCallback gets the outcome along with the account, the token and this
                    // activity.
                    LoginHelper.loginRequest = NIMClient.getService(AuthService.class).login(info);
                    LoginHelper.loginRequest.setCallback(
                            new NimLoginCallback(account, token, this)
                    );
                } else {
                    // Result code 421 hands off to LoginHelper.handleNeedRelogin. Any other
                    // failure shows a hint looked up by action 2003, the code and the server
                    // message.
                    if (userTrans.getResCode() == 421) {
                        LoginHelper.handleNeedRelogin(this);
                    } else {
                        ToastUtils.showToast(this, FNHttpResCodeUtil.getHint(
                                2003, userTrans.getResCode(), userTrans.getResMsg()));
                    }
                }
                break;
        }
    }

    /**
     * Returns false to the base class's auto-finish check.
     */
    @Override
    protected boolean isCanAutoFinishAtLogin() {
        return false;
    }

    /**
     * Does not call super, so the back key leaves this screen open.
     */
    @Override
    public void onBackPressed() {
        // Disable
    }
}
