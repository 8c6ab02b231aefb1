/*
 * Password-recovery page with two layouts chosen by setPageType. Type 0 shows a title-only view
 * with the input disabled and the keyboard dismissed. Any other value shows a code-entry view with
 * a 6-character cap, an emptied and enabled input, a resend link and the keyboard raised. The
 * constructor starts in type 0 through currentType. The resend link opens a confirm dialog whose
 * OK action sets the activity's resend flag and asks FNHttpClient for a new code, passing 1 where
 * the other code pages pass 0.
 */
package im.yixin.qiye.module.login.view;

import android.view.View;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.app.qiye.module.login.widget.LinkTextHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

/**
 * 找回密码页面
 */
public class FindPasswordPage extends LoginPage {
    /**
     * Layout last applied by setPageType: 0 is the title layout, anything else the code layout.
     */
    public int currentType = 0;

    FindPasswordPage(TActionBarActivity activity) {
        super(activity, LoginPageFactory.PAGE_FIND_PASSWORD);
        // Runs with the field's initial 0, so a new page always opens in the title layout.
        setPageType(currentType);
    }


    public void setPageType(int type) {
        if(type == 0) {
            initTitlePage();
        } else {
            initCodePage();
        }
        // Stored after the layout is applied, so while the init methods run, currentType still
        // holds the previous type.
        currentType = type;
    }

    private void initCodePage() {
        setInputMaxLength(6);
        setTitleBar(true, activity.getString(R.string.login_txt_fpw_action_title));
        setHintVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        setTexts(activity.getString(R.string.login_txt_fpw_title), AppState.getStringRes(R.string.login_txt_bind_left_hint),
                "",
                activity.getString(R.string.login_txt_fpw_left_hint),
                activity.getString(R.string.login_txt_fpw_ed_hint));

        // Clears the leftover error and text, and undoes the disabled state from the title layout,
        // so switching from type 0 to type 1 gives an empty, editable box.
        views.accountEdit.clearError();
        views.accountEdit.setText("");
        views.accountEdit.setEnabled(true);
        // Must follow setTexts, since the link is cut from the bottom-left text just written. Each
        // setPageType(1) call builds a new helper over that fresh text.
        setupResendButton();
        showKeyboard();
    }



    private void initTitlePage(){
        setTitleBar(true, activity.getString(R.string.login_txt_fpw_action_title));
        setHintVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
        // Both hints and the bottom-left text are emptied; only the title and the input hint
        // remain.
        setTexts(activity.getString(R.string.login_txt_fpw_title_0),"","","",activity.getString(R.string.login_ed_hint));
        activity.dismissKeyboardDelayed(views.accountEdit);
        // The input stays disabled in this layout until initCodePage enables it again.
        views.accountEdit.setEnabled(false);
    }

    private void setupResendButton() {
        String text = views.bottomLeftView.getText().toString();
        LinkTextHelper helper = new LinkTextHelper(activity, views.bottomLeftView);
        helper.setLinkBetween(text, "Resend", "d.", -1);
        helper.setOnLinkClickListener(new LinkTextHelper.OnLinkClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during loading does nothing, so no dialog or second request appears.
                if (!isNotLoading()) {
                    return;
                }
                ConfirmDialog.create(activity,
                        activity.getString(R.string.login_txt_fpw_resend_title),
                        activity.getString(R.string.login_txt_fpw_resend_msg),
                        activity.getString(R.string.login_txt_fpw_resend_ok),
                        activity.getString(R.string.login_txt_fpw_resend_cancel),
                        true,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                // 重新发送
                                ((LoginActivity) activity).resendRequested = true;
                                FNHttpClient.sendCode(LoginSession.getInstance().account, 1, false);
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
            }
        });
    }
}
