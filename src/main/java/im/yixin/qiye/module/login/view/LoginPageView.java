/*
 * A login page variant built on LoginPage with the value 1 passed to the base constructor. The
 * constructor resets the page right away: the title bar is turned off, hint visibility and texts
 * are set, and two clickable links are wired. The account input is limited to 140 characters. When
 * the page is cleared, the stored app account is emptied and the stored account type is set back
 * to 1.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.module.login.widget.LinkTextHelper;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.qiye.R;

public class LoginPageView extends LoginPage {
    LoginPageView(TActionBarActivity activity) {
        super(activity, 1);
        clearError();
    }

    /**
     * Puts the page into its initial state, with no title bar, two of the four hint views hidden
     * and the link texts turned into clickable spans.
     */
    private void clearError() {
        setTitleBar(false, "");
        setHintVisibility(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        setTexts(activity.getString(R.string.login_txt_title), "", "",
                activity.getString(R.string.login_txt_left_hint),
                activity.getString(R.string.login_ed_hint));
        setupProtocolLink();
        setupAccountGuideLink();
        setInputMaxLength(140);
    }

    private void setupProtocolLink() {
        final String text = views.protocolView.getText().toString();

        LinkTextHelper linkText = new LinkTextHelper(activity, views.protocolView);
        // Only the text between the 《 and 》 marks becomes a link, and tapping it opens the service
        // protocol page.
        linkText.setLinkBetween(text, "《", "》", -1);
        linkText.setOnLinkClickListener(new LinkTextHelper.OnLinkClickListener() {
            @Override
            public void onClick(View view) {
                WebViewUtil.startForServerProtocol(LoginPageView.this.activity);
            }
        });
    }

    private void setupAccountGuideLink() {
        final String text = views.bottomLeftView.getText().toString();

        LinkTextHelper linkText = new LinkTextHelper(activity, views.bottomLeftView);
        // The whole bottom-left text becomes a single link.
        linkText.setLinkText(text, -1);
        linkText.setOnLinkClickListener(new LinkTextHelper.OnLinkClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while isNotLoading() returns false.
                if (!isNotLoading()) {
                    return;
                }
                WebViewUtil.startForNoAccountGuide(LoginPageView.this.activity);
                Analytics.sendEvent("How to log in", null);
            }
        });
    }

    @Override
    public void onCleared() {
        // After the base class clears, the stored account is emptied and the type is reset to 1,
        // the same value this page passes to its base constructor.
        super.onCleared();
        AccountPrefs.setAppAccount("");
        AccountPrefs.setAccountType(1);
    }
}
