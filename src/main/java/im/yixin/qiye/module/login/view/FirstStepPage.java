/*
 * First login step: a password-type input of up to 128 characters, a green bottom-left hint and
 * its own next-button label, all set once by the constructor.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

public class FirstStepPage extends LoginPage {

    FirstStepPage(TActionBarActivity activity) {
        super(activity, LoginPageFactory.PAGE_FIRST_STEP);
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

        // Applied after setTexts; it only recolours the bottom-left text and does not change it.
        setHintColor();
    }

    private void setHintColor(){
        views.bottomLeftView.setTextColor(activity.getResources().getColor(R.color.fn_green));
    }

    @Override
    public void onReset() {
        // All pages fetch the same widgets from the activity, so a cap set by another page, say 6,
        // stays on the box until this reset puts 128 back.
        setInputMaxLength(128);
    }

}
