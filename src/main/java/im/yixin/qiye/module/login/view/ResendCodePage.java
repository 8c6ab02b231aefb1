/*
 * Code entry page with a 6-character cap, whose bottom-left text carries a resend link. Link taps
 * made while not loading open a confirm dialog. Its OK action sets the host LoginActivity's resend
 * flag and asks FNHttpClient to send a code to the session account. It passes the same arguments
 * as CodeVerifyPage but sends no analytics event.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.app.qiye.module.login.widget.LinkTextHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

/**
 * 重新发送验证码页面
 */
public class ResendCodePage extends LoginPage {

    ResendCodePage(TActionBarActivity activity) {
        super(activity, LoginPageFactory.PAGE_RESEND_CODE);
        // Runs after the base constructor has bound the shared views that initPage writes to.
        initPage();
    }

    private void initPage() {
        setInputMaxLength(6);
        setTitleBar(true, activity.getString(R.string.login_txt_ck_action_title));
        setHintVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        setTexts(activity.getString(R.string.login_txt_ck_title), activity.getString(R.string.login_txt_ck_hint1), "",
                activity.getString(R.string.login_txt_ck_left_hint),
                activity.getString(R.string.login_txt_ck_ed_hint));

        // The link is cut from the text setTexts just wrote, so this must come after it.
        setupResendButton();
    }

    private void setupResendButton() {
        String text = views.bottomLeftView.getText().toString();
        LinkTextHelper helper = new LinkTextHelper(activity, views.bottomLeftView);
        // The link spans "Resend": from its first letter to the "d" before the closing period.
        helper.setLinkBetween(text, "Resend", "d.", -1);
        helper.setOnLinkClickListener(new LinkTextHelper.OnLinkClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is loading, so sends cannot overlap.
                if (isNotLoading()) {
                    showResendDialog();
                }
            }
        });
    }

    private void showResendDialog() {
        ConfirmDialog.create(activity, activity.getString(R.string.login_ck_resend_title),
                activity.getString(R.string.login_ck_resend_msg),
                activity.getString(R.string.login_ck_resend_ok),
                activity.getString(R.string.login_ck_resend_cancel),
                true,
                new ConfirmDialog.ConfirmListener() {

            @Override
            public void doOkAction() {
                // 重新发送
                ((LoginActivity) activity).resendRequested = true;
                // Uses the session's stored account rather than the box's content; the cast above
                // requires the host to be a LoginActivity.
                FNHttpClient.sendCode(LoginSession.getInstance().account, 0, false);
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }
}
