/*
 * Shows account settings: the displayed account, an entry for changing the password and a security
 * lock panel. Each row is wrapped in a SettingItem, whose click calls onNextClick with the row's
 * view, and only the change-password row's id leads anywhere. Depending on AccountPrefs, changing
 * the password opens either a web page through WebViewUtil or ModifyPWActivity. Activity results
 * are forwarded to the security panel.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.unlock.UnlockSettingsPanel;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.qiye.R;

/**
 * 账号设置
 */
public class SetAccountActivity extends TActionBarActivity {
    SettingItem updatePwItem;

    private UnlockSettingsPanel securityLock;

    SettingItem accountItem;

    private boolean autoLogin = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, SetAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as start, but also stores the _auto flag, which initViews reads and hands to the
     * security panel.
     */
    public static void startAuto(Context context, boolean autoLogin) {
        Intent intent = new Intent(context, SetAccountActivity.class);
        intent.putExtra("_auto", autoLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_account);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.settings_account);
        autoLogin = getIntent().getBooleanExtra("_auto", false);

        // 显示的帐号设置项
        accountItem = new SettingItem(findView(R.id.item_account_show));
        accountItem.setTitle4(SetAccountActivity.this, R.string.settings_account_show);
        // The account row only displays the account, so its arrow, which bindViews makes visible,
        // is hidden here.
        accountItem.arrowView.setVisibility(View.GONE);
        accountItem.descView.setText(LoginHelper.getDisplayAccount());

        // 修改密码
        updatePwItem = new SettingItem(findView(R.id.item_update_pw));
        updatePwItem.setTitle4(SetAccountActivity.this, R.string.settings_update_pw);

        // Built with the auto-login flag read above, from the security_setting view of this
        // layout.
        securityLock = new UnlockSettingsPanel(this, findViewById(R.id.security_setting), autoLogin);
        securityLock.init();
    }

    @Override
    public void onReceiveRemote(Remote r) {
    }

    /**
     * Receives the row view of a clicked SettingItem; a click on any row other than the
     * change-password row is ignored.
     */
    public synchronized void onNextClick(View view) {
        if (view.getId() == R.id.item_update_pw) {
            // 修改密码
            openChangePw();
        }
    }

    /***
     * 打开修改密码窗口
     */
    private void openChangePw() {
        // Accounts whose third type is 2 or 3 change the password on a web page for an account
        // chosen by account type; every other account uses the native two-step screen.
        if (AccountPrefs.getThirdType() == 2 || AccountPrefs.getThirdType() == 3) {
            // webview
            String account;
            if (AccountPrefs.getAccountType() == 2) {// 邮箱
                account = AccountPrefs.getSpecialMail();
            } else {
                account = AccountPrefs.getAppAccount();
            }
            WebViewUtil.startChangePW(getContext(), account);
        } else {
            ModifyPWActivity.start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // securityLock is null only before initViews has run.
        if (securityLock != null) {
            securityLock.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wraps one included row layout, binding its title, description and arrow views and routing a
     * click on the row to onNextClick.
     */
    public class SettingItem {
        public View itemView;
        public TextView titleView;
        public ImageView arrowView;
        public TextView descView;

        public SettingItem(View itemView) {
            this.itemView = itemView;
            bindViews();
        }

        private void bindViews() {
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
            descView = (TextView) itemView.findViewById(R.id.item_desc);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_right);
            arrowView.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onNextClick(itemView);
                }
            });
        }

        /**
         * Looks the string up through the given context's resources.
         */
        public void setTitle4(Context context, int strId) {
            titleView.setText(context.getResources().getString(strId));
        }
    }
}
