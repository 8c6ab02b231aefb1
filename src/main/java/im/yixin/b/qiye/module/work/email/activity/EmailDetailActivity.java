/*
 * Shows the mail account already bound to the user and offers three actions. Two of them launch
 * the external mail app through MailLauncher, but only after canGotoEmail confirms the app's
 * status. The third asks for confirmation and sends an unbind request to the server. The server's
 * answer arrives later in onReceiveRemote, which refreshes the binding list for the current
 * account and closes the screen.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.master.lib.launcher.LaunchRequest;
import com.master.lib.launcher.MailLauncher;
import com.master.lib.launcher.MailLauncherFactory;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.UnBindEmailTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

import java.util.List;

public class EmailDetailActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * Holds the first stored address. It stays null when the stored list is empty or missing, and
     * that null is then passed to launch and unbind requests.
     */
    private String bindEmail;
    private TextView tvEmail;
    /**
     * Created in initDatas, which runs after initViews; the click handlers and canGotoEmail all
     * depend on it being set.
     */
    private MailLauncher mApi;

    public static void start(Context context) {
        Intent intent = new Intent(context, EmailDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_detail);
        initViews();
        initDatas();
    }

    private void initDatas() {
        // The stored value is a JSON array of strings, and only its first element is shown and
        // used.
        List<String> mails = JSONArray.parseArray(AccountPrefs.getBindMail(),String.class);
        if (mails != null && mails.size() > 0){
            tvEmail.setText(mails.get(0));
            bindEmail = mails.get(0);
        }
        mApi = MailLauncherFactory.getInstance();
    }

    private void initViews() {
        tvEmail = findView(R.id.tv_email);
        findViewById(R.id.btn_unbind).setOnClickListener(this);
        findViewById(R.id.btn_write).setOnClickListener(this);
        findViewById(R.id.btn_scan).setOnClickListener(this);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only this action code is handled; it closes the loading dialog that the unbind
        // confirmation opened.
        if (remote.getAction() == 2051) {
            LoadingDialog.dismiss();
            UnBindEmailTrans t = (UnBindEmailTrans) remote.getPayload();
            HttpResHintUtils.showHint(this, t);
            if (t.isSuccess()) {
                // Asks the server again for the account's bound addresses before closing, so
                // cached binding data is refreshed.
                FNHttpClient.getBindEmail(AppState.getAccount());
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                if (canGotoEmail()){
                    LaunchRequest request = new LaunchRequest();
                    request.setType(3);
                    request.setAccount(bindEmail);
                    mApi.launch(this, request);
                }
                // The tracking event is recorded even when canGotoEmail returned false and nothing
                // was launched.
                trackEvent(Events.EventType.VIEWMAIL, null);
                break;
            case R.id.btn_unbind:
                showUnbindDialog();
                trackEvent(Events.EventType.UNBINDMAIL, null);
                break;
            case R.id.btn_write:
                if (canGotoEmail()){
                    LaunchRequest request = new LaunchRequest();
                    request.setType(2);
                    request.setAccount(bindEmail);
                    mApi.launch(this,request);
                }
                trackEvent(Events.EventType.WRITEMAIL, null);
                break;
        }
    }

    private void showUnbindDialog() {
        // The title is empty. Confirming shows a loading dialog that stays open until
        // onReceiveRemote dismisses it when the unbind answer arrives.
        ConfirmDialog.create(this, "", getString(R.string.email_unbind_tip), getString(R.string.eamil_unbind), getString(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {

            @Override
            public void doOkAction() {
                LoadingDialog.show(EmailDetailActivity.this, "");
                FNHttpClient.unBindEmail(bindEmail);
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }

    /**
     * Returns true only for status 0. Statuses 1 and 2 show a download or update dialog and return
     * false, and any other status returns false without any message.
     */
    private boolean canGotoEmail() {
        int status = mApi.checkMailAppStatus(this);
        switch (status) {
            case 1:
                // 未安装邮箱应用
                showUpdateEmailDialog(getString(R.string.email_goto_download_msg),
                        getString(R.string.email_goto_download));
                break;
            case 2:
                // 邮箱应用版本过低
                showUpdateEmailDialog(getString(R.string.email_goto_update_msg),
                        getString(R.string.email_goto_update));
                break;
            case 0:
                return true;
            default:
        }
        return false;
    }

    private void showUpdateEmailDialog(String msg, String okText) {
        ConfirmDialog.create(this, "", msg, okText, getString(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {

            @Override
            public void doOkAction() {
                // The download and update dialogs both open the same page, taken from
                // EmailTipActivity.
                CommonWebView.start(EmailDetailActivity.this, EmailTipActivity.DOWNOAD_URL);
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }

}
