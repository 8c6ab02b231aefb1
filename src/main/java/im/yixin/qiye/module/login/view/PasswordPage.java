/*
 * Password entry page with two texts chosen by setPageType. Type 0 uses the normal title and a
 * finish button; any other value uses the change-password title. Both cap input at 16 characters
 * and hide the up arrow. The constructor applies the type 0 layout directly.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

/**
 * 密码输入页面
 */
public class PasswordPage extends LoginPage {
    /**
     * Layout last applied: 0 for the normal title, anything else for the change title.
     */
    public int currentType = 0;
    PasswordPage(TActionBarActivity activity) {
        super(activity, LoginPageFactory.PAGE_PASSWORD);
        initPage();
    }

    private void initPage() {
        setInputMaxLength(16); // 16 char password
        setTitleBar(false, "");
        setHintVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
        setTexts(activity.getString(R.string.login_txt_pw_title),
                activity.getString(R.string.login_txt_pw_hint1),
                "",
                "",
                activity.getString(R.string.login_txt_pw_ed_hint));
        // Only the type 0 layout sets the button label; initPasswordChange keeps whatever label is
        // already on the shared button.
        setNextButtonText(R.string.finish);
    }

    private void initPasswordChange() {
        setInputMaxLength(16); // 16 char password
        setTitleBar(false, "");
        setHintVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
        setTexts(activity.getString(R.string.login_txt_pw_title_1),
                activity.getString(R.string.login_txt_pw_hint1),
                "",
                "",
                activity.getString(R.string.login_txt_pw_ed_hint));

    }



    public void setPageType(int type) {
        if(type == 0){
            initPage();
        } else {
            initPasswordChange();
        }
        // Recorded after the chosen layout has been applied.
        currentType = type;
    }
}
