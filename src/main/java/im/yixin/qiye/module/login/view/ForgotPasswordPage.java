/*
 * Password login page with the same layout as the first step, except that its bottom-left text
 * becomes a link. Tapping the link while not loading opens a password-recovery web page for the
 * session account when LoginSession.thirdParty is 2 or 3. Every tap made while not loading also
 * sends a "Forget password" analytics event.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.app.qiye.module.login.widget.LinkTextHelper;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.qiye.R;

public class ForgotPasswordPage extends LoginPage {

    ForgotPasswordPage(TActionBarActivity activity) {
        super(activity, LoginPageFactory.PAGE_FORGOT_PASSWORD);
        initPage();
    }

    private void initPage() {
        setTitleBar(true, activity.getString(R.string.login_txt_1_action_title));
        setPasswordInputType();
        setInputMaxLength(128);
        setHintVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        setTexts(activity.getString(R.string.login_txt_1_title), activity.getString(R.string.login_txt_1_hint1), "",
                activity.getString(R.string.login_txt_1_left_hint),
                activity.getString(R.string.login_txt_1_ed_hint));
        setNextButtonText(R.string.login_txt_1_btn_hint);

        setupForgotButton();
    }

    private void setupForgotButton() {
        String text = views.bottomLeftView.getText().toString();
        LinkTextHelper helper = new LinkTextHelper(activity, views.bottomLeftView);
        // The whole bottom-left text becomes the link, unlike the code pages, which link only part
        // of it.
        helper.setLinkText(text, -1);
        helper.setOnLinkClickListener(new LinkTextHelper.OnLinkClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotLoading()) return;
                // The web page opens only when thirdParty is 2 or 3; for 1 or any other value,
                // only the analytics event below is sent.
                if (LoginSession.getInstance().thirdParty != 1
                        && (LoginSession.getInstance().thirdParty == 2
                        || LoginSession.getInstance().thirdParty == 3)) {
                    // web view
                    WebViewUtil.startForFindPW(activity, LoginSession.getInstance().account);
                }
                // 忘记密码
                Analytics.sendEvent("Forget password", null);
            }
        });
    }

    @Override
    public void onReset() {
        // Restores the 128-character cap on the shared input box.
        setInputMaxLength(128);
    }

}
