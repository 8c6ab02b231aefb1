/*
 * Prompt screen that either binds a mail account through the external mail app or sends the user
 * to a download page. The caller's isBind flag and the mail app's status together decide the mode
 * in switchState. In bind mode, onBind launches the app with the current user's contact email. The
 * app answers through onActivityResult, which sends the returned address to the server. The
 * server's reply in onReceiveRemote notifies the UI, refreshes the bindings and closes the screen.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.lib.launcher.LaunchRequest;
import com.master.lib.launcher.MailLauncher;
import com.master.lib.launcher.MailLauncherFactory;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.BindEmailTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;

public class EmailTipActivity extends TActionBarActivity {
    private static final String EXTRA_IS_BIND = "EXTRA_IS_BIND";
    public static final String DOWNOAD_URL = "https://mail.163.com/dashi/dlpro.html?from=mail14";
    // 包名
    private static final String MAIL_PACKAGE_NAME = "com.netease.mail";
    /**
     * The mode the caller asked for; isBindState below is the mode actually shown once the app
     * status is taken into account.
     */
    private boolean isBind;
    /**
     * Decides what a tap on tvBtn does and which text and image switchState shows.
     */
    private boolean isBindState;
    private ImageView ivTip;
    private TextView tvTip;
    private TextView tvBtn;
    private MailLauncher mApi;
    /**
     * Set in onActivityResult and read in onReceiveRemote, so it holds the address that was sent
     * for binding.
     */
    private String email;

    public static void start(Context context, boolean isBind) {
        Intent intent = new Intent(context, EmailTipActivity.class);
        intent.putExtra(EXTRA_IS_BIND, isBind);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_tip);
        // Must be created before switchState, which calls checkMailAppStatus. initViews must also
        // run first, because switchState writes to the views.
        mApi = MailLauncherFactory.getInstance();
        initViews();
        isBind = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);
        switchState();
    }

    private void initViews() {
        tvTip = findView(R.id.tv_tip);
        tvBtn = findView(R.id.tv_btn);
        tvBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isBindState) {
                    onBind();
                    trackEvent(Events.EventType.BINDMAIL_MM, null);
                } else {
                    CommonWebView.start(EmailTipActivity.this, DOWNOAD_URL);
                    trackEvent(Events.EventType.DOWNLOADMM, null);
                }
            }
        });
        ivTip = findView(R.id.iv_tip);
    }

    private void onBind() {
        int status = mApi.checkMailAppStatus(this);
        switch (status) {
            case 1:
                // 未安装邮箱应用
                ToastUtils.showToast(EmailTipActivity.this, AppState.getStringRes(R.string.auto_gen_stringid868));
                // Rechecking with status 1 makes canBind false, so the screen drops to download
                // mode.
                switchState();
                break;
            case 2:
                // 邮箱应用版本过低
                showUpdateEmailDialog();
                break;
            case 0:
                LaunchRequest request = new LaunchRequest();
                request.setType(1);
                Contact contact = ContactsDataCache.getInstance().getContact(
                        AppState.getAccount());
                // When the current account has no cached contact, nothing is launched and no
                // message is shown.
                if (contact != null) {
                    request.setAccount(contact.getEmail());
                    mApi.launch(EmailTipActivity.this, request);
                }
                break;
            default:
        }
    }

    private void showUpdateEmailDialog() {
        ConfirmDialog.create(this, "", getString(R.string.email_version_code_tip), getString(R.string.email_goto_update), getString(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {

            @Override
            public void doOkAction() {
                CommonWebView.start(EmailTipActivity.this, DOWNOAD_URL);
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.getAction() == 2050) {
            LoadingDialog.dismiss();
            BindEmailTrans t = (BindEmailTrans) remote.getPayload();
            HttpResHintUtils.showHint(this, t);
            if (t.isSuccess()) {
                // Passes the bound address from onActivityResult along with the notification
                // before the list is refreshed.
                notifyUI(3000, 3009, email);
                FNHttpClient.getBindEmail(AppState.getAccount());
                finish();
            }
        }
    }

    private void switchState() {
        int status = mApi.checkMailAppStatus(this);
        // Only status 1 blocks binding. For example, isBind true with status 2 still gives bind
        // mode, and the update dialog is left to onBind. isBind false gives download mode whatever
        // the status.
        boolean canBind = status != 1;
        isBindState = isBind && canBind;
        tvBtn.setText(isBindState ? R.string.email_bind_btn_text : R.string.email_down);
        tvTip.setText(isBindState ? R.string.email_update_tip : R.string.email_down_tip);
        ivTip.setImageResource(isBindState ? R.drawable.email_bind_tip : R.drawable.email_download_tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Binding starts only for request 1001 with result code 200; the account comes from the
        // returned intent's extra.
        if (requestCode == 1001) {
            if (resultCode == 200) {
                email = data.getStringExtra("request_bundle_data_account");
                LoadingDialog.show(this, "");
                FNHttpClient.bindEmail(email);
            }
        }
    }

}
