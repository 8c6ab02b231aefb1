/*
 * Builds the verification-code login page on top of the shared LoginPage views. The constructor
 * fills the title, hints and a 20-character input cap, then turns part of the bottom-left text
 * into a resend link. Tapping the link while nothing is loading opens a confirm dialog. Its OK
 * action flags a resend on the host LoginActivity, asks FNHttpClient to send a code to the session
 * account and records an analytics event.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.app.qiye.module.login.widget.LinkTextHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

/**
 * 验证码输入页面
 */
public class CodeVerifyPage extends LoginPage {

    CodeVerifyPage(TActionBarActivity activity) {
        super(activity, LoginPageFactory.PAGE_CODE_VERIFY);
        // initPage must run after super, because the base constructor is what looks up and stores
        // the views it writes to.
        initPage();
    }

    private void initPage() {
        setInputMaxLength(20);
        setTitleBar(true, activity.getString(R.string.login_txt_ck_action_title));
        setHintVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        setTexts(activity.getString(R.string.login_title_auth), activity.getString(R.string.login_txt_bind_left_hint),
                "",
                activity.getString(R.string.login_txt_ck_left_hint),
                activity.getString(R.string.hint_receive_auth_code));

        // Must come after setTexts, since the link is cut from the bottom-left text that setTexts
        // has just written.
        setupResendButton();
    }

    private void setupResendButton() {
        String text = views.bottomLeftView.getText().toString();
        LinkTextHelper helper = new LinkTextHelper(activity, views.bottomLeftView);
        helper.setLinkBetween(text, "Resend", "d.", -1);
        helper.setOnLinkClickListener(new LinkTextHelper.OnLinkClickListener() {
            @Override
            public void onClick(View v) {
                // While loading, taps are ignored so a second send cannot start on top of the
                // pending one.
                if (isNotLoading()) {
                    showResendDialog();
                }
            }
        });
    }

    private void showResendDialog() {
        ConfirmDialog.create(activity, activity.getString(R.string.login_bind_resend_title),
                activity.getString(R.string.login_ck_resend_msg),
                activity.getString(R.string.login_ck_resend_ok),
                activity.getString(R.string.login_ck_resend_cancel),
                true,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void doOkAction() {
                        // 重新发送
                        ((LoginActivity) activity).resendRequested = true;
                        // The code goes to the account kept in the LoginSession singleton, not to
                        // whatever is typed in the box. The cast above requires the host to be a
                        // LoginActivity, otherwise a ClassCastException is thrown.
                        FNHttpClient.sendCode(LoginSession.getInstance().account, 0, false);
                        Analytics.sendEvent("Verification code-not received", null);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }
}
