/*
 * Shows the kicked-offline dialog for a logout reason stored in AccountPrefs. handleKickout reads
 * the reason code, picks a message for it and shows a one-button dialog. The stored reason is
 * reset to -1 when the dialog is built and again when it is confirmed. Confirming returns to
 * account login when LoginVersionGuard.checkVersionUpgrade allows it, and finishes the given
 * context as a LoginActivity. One lazily created instance keeps the current dialog and the last
 * context passed in.
 */
package im.yixin.qiye.module.login.view;

import android.content.Context;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.session.LoginVersionGuard;
import im.yixin.qiye.R;

/**
 * 被踢下线对话框
 */
public class LogoutDialogManager {

    /**
     * Created on the first getInstance call.
     */
    private static LogoutDialogManager instance;
    private CommonDialog dialog;
    /**
     * Last context handed to handleKickout; used for strings, the dialog and the return to login,
     * and cast to LoginActivity on confirm.
     */
    private Context context;

    public static LogoutDialogManager getInstance() {
        if (instance == null) {
            instance = new LogoutDialogManager();
        }

        return instance;
    }

    public boolean handleKickout(Context context) {
        this.context = context;
        // check logout
        int type = AccountPrefs.getLogoutType();
        // -1 means no pending reason; only other values are logged.
        if (type != -1) {
            Logger.info("Logout type==" + type);
        }

        // Codes 0 to 5 show a dialog and return true. Codes 6, 7, 8, 9 and 11 also show a dialog
        // but break out and return false. Any other code, including -1, shows nothing and returns
        // false.
        switch (type) {
            case 0:
                showLogoutDialog(R.string.logout_for_update_pw);
                return true;

            case 5:
                showLogoutDialog(R.string.logout_for_update_pw_by_mgr);
                return true;

            case 1:
                showLogoutDialog(R.string.logout_for_key2);
                return true;

            case 2:
                showLogoutDialog(R.string.login_kickout_account_deleted_failed);
                return true;

            case 3:
                showLogoutDialog(R.string.login_kickout_pw_failed);
                return true;

            case 7:
                showLogoutDialog(R.string.login_kickout_close_enterprise);
                break;

            case 6:
                showLogoutDialog(R.string.login_kickout_dismiss_enterprise);
                break;

            case 8:
                showLogoutDialog(R.string.login_kickout_disable);
                break;

            case 4:
                showLogoutDialog(R.string.login_kickout_other_client_msg);
                return true;

            case 9:
                showLogoutDialog(R.string.login_remove_mobile);
                break;

            case 11:
                showLogoutDialog(R.string.login_remove_mobile_on_other_client);
                break;
        }

        // Reached by the codes that break, for example 7: their dialog is already up and the
        // reason is cleared again, but the caller gets false.
        AccountPrefs.setLogoutType(-1);
        return false;
    }

    private void showLogoutDialog(int resId) {
        try {
            // A dialog still on screen is closed and replaced, so only one kick-out message shows
            // at a time.
            if (dialog != null && dialog.isShowing()) {
                // already showing
                Logger.info("loginactivity::logoutdialog showing");
                dialog.dismiss();
                dialog = null;
            }

            // Cleared before showing, so a later handleKickout call made before the user confirms
            // does not show the same reason again.
            AccountPrefs.setLogoutType(-1); // 重置状态
            dialog = ConfirmDialog.createOneButton(
                    context,
                    context.getString(R.string.login_kickout_title),
                    context.getString(resId),
                    context.getString(R.string.login_kickout_ok),
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLogoutConfirmed();
                        }
                    });
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing is logged and dropped; if it happens after the
            // reset above, the reason is gone with no dialog shown.
            Logger.e("fnbase", "error msg ::" + e.getMessage());
        }
    }

    /**
     * 因为被踢等原因返回到LoginActivity页面
     */
    private void onLogoutConfirmed() {
        AccountPrefs.setLogoutType(-1); // 重置状态
        dialog = null;
        // When the version check returns false nothing navigates, though the reason and dialog
        // reference are already cleared.
        if (LoginVersionGuard.checkVersionUpgrade()) {
            // The finish call that follows needs the context from handleKickout to be a
            // LoginActivity.
            LoginActivity.startAccountLogin(context, null);
            ((LoginActivity)context).finish();
        }
    }

}
