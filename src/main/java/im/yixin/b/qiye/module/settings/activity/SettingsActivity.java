/*
 * Shows the top-level settings menu: one navigation row per settings screen (account, privacy,
 * notification, common, about, boss mode, feedback) and a logout button. Each SettingItem routes a
 * click on its row to onNextClick, which starts the activity matching the row's id. Row visibility
 * follows shared app state: the privacy row needs a non-empty phone, the boss row and the
 * layout_mid group follow UserFlags.isFlag1Enabled, the feedback row needs
 * AppConfig.isPushEnabled, and the feedback red dot follows FeedbackUnreadManager. onReceiveRemote
 * refreshes these on actions 2009, 2060 and 30002.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.config.app.AppConfig;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.main.boss.activity.BossModeSettingActivity;
import im.yixin.qiye.module.me.UserFlags;
import im.yixin.b.qiye.module.settings.logic.FeedbackUnreadManager;
import im.yixin.qiye.R;

public class SettingsActivity extends TActionBarActivity {
    /**
     * All rows are created in initViews; onReceiveRemote dereferences privateItem and
     * feedbackItem, so it relies on initViews having run in onCreate.
     */
    SettingItem accountItem;
    SettingItem notifyItem;
    SettingItem privateItem;
    SettingItem commonItem;
    SettingItem bossModeItem;
    SettingItem aboutItem;
    SettingItem feedbackItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.settings_title);

        // 初始化账号设置
        accountItem = new SettingItem(findView(R.id.item_account_setting));
        accountItem.setTitle(this, R.string.settings_account);
        // Account, common, about and boss rows hide their bottom divider; privacy, notify and
        // feedback keep whatever the layout sets.
        accountItem.setBottomLineVisible(false);

        // 初始化隐私设置
        privateItem = new SettingItem(findView(R.id.item_private));
        privateItem.setTitle(this, R.string.settings_private);
        // privateItem has to exist before this call, because updateMidLayout dereferences it.
        updateMidLayout();

        // 初始化通知设置
        notifyItem = new SettingItem(findViewById(R.id.item_setting_notify_setting));
        notifyItem.setTitle(this, R.string.settings_notify);

        // 初始化通用设置
        commonItem = new SettingItem(findViewById(R.id.item_setting_common));
        commonItem.setTitle(this, R.string.settings_common);
        commonItem.setBottomLineVisible(false);

        // 初始化关于
        aboutItem = new SettingItem(findViewById(R.id.item_setting_about));
        aboutItem.setTitle(this, R.string.settings_about);
        aboutItem.setBottomLineVisible(false);

        // 初始化切换老板模式
        bossModeItem = new SettingItem(findViewById(R.id.item_setting_switch_boss_mode));
        bossModeItem.setTitle(this, R.string.settings_effect);
        bossModeItem.setBottomLineVisible(false);
        // Hides the whole layout_mid group when boss mode is off at creation.
        // updateBossModeVisibility later toggles both the row and this group.
        if (!UserFlags.isFlag1Enabled()) {
            findViewById(R.id.layout_mid).setVisibility(View.GONE);
        }

        // 初始化意见反馈
        feedbackItem = new SettingItem(findViewById(R.id.item_setting_feedback));
        feedbackItem.setTitle(this, R.string.settings_feedback);
        // The feedback row is hidden only here, when AppConfig.isPushEnabled returns false, and
        // nothing later shows it again.
        if (!AppConfig.isPushEnabled()) {
            feedbackItem.itemView.setVisibility(View.GONE);
        }

        Button logoutBtn = (Button) findViewById(R.id.setting_btn_logout);
        // Logout is never immediate; it goes through the confirmation dialog first.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // Recomputes layout_mid and the boss row from the flag, so both become VISIBLE when the
        // flag is on.
        updateBossModeVisibility();

        // feedbackItem must already be built, since updateRedDot reads its redDot.
        updateRedDot();
    }

    /**
     * Reads the flag on each call: for example, when it returns false, both the layout_mid group
     * and the boss row become GONE.
     */
    private void updateBossModeVisibility() {
        findViewById(R.id.layout_mid).setVisibility(UserFlags.isFlag1Enabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.item_setting_switch_boss_mode).setVisibility(UserFlags.isFlag1Enabled() ? View.VISIBLE : View.GONE);
    }

    private void showLogoutDialog() {
        // Only the OK action logs out; cancel does nothing.
        ConfirmDialog.create(this, getString(R.string.setting_exit_title), getString(R.string.setting_exit_msg),
                getString(R.string.setting_exit_ok), getString(R.string.setting_exit_cancel), true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        logout();
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }

    @Override
    public void onReceiveRemote(Remote r) {
        // Any other action is ignored.
        if (r.getAction() == 2009) {
            updateBossModeVisibility();
        } else if (r.getAction() == 2060) {
            updateRedDot();
        } else if (r.getAction() == 30002) {
            updateMidLayout();
        }
    }

    private void updateRedDot() {
        boolean isUnread = FeedbackUnreadManager.getInstance().isUnread();
        // redDot is looked up as img_red, so the feedback row layout must contain that view.
        feedbackItem.redDot.setVisibility(isUnread ? View.VISIBLE : View.GONE);
    }

    private void logout() {
        // Logout is delegated entirely to LoginHelper with the fixed argument 10.
        LoginHelper.logout(10);
    }

    /**
     * The id is that of the clicked row's root view, and unknown ids do nothing. Hidden rows such
     * as privacy or boss mode cannot be clicked, so their screens open only while the row is
     * shown.
     */
    public synchronized void onNextClick(View v) {
        switch (v.getId()) {
            case R.id.item_account_setting:
                SetAccountActivity.start(this);
                break;
            case R.id.item_setting_notify_setting:
                SetNotifyActivity.start(this);
                break;
            case R.id.item_setting_common:
                CommonActivity.start(this);
                break;
            case R.id.item_setting_about:
                AboutActivity.start(this);
                break;
            case R.id.item_setting_feedback:
                FeedbackActivity.start(this);
                break;
            case R.id.item_setting_switch_boss_mode:
                BossModeSettingActivity.start(this);
                break;
            case R.id.item_private:
                SetPrivateActivity.start(this);
                break;
            default:
        }
    }

    /**
     * Navigation row: the arrow is shown and a click anywhere on the row is routed to onNextClick.
     * The layout must contain item_title, iv_right, img_red and bottom_line.
     */
    public class SettingItem {
        public TextView titleView;
        public ImageView arrowView;
        public View itemView;
        public ImageView redDot;
        public View bottomLine;

        public SettingItem(View view) {
            itemView = view;
            init();
        }

        private void init() {
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
            arrowView = (ImageView) itemView.findViewById(R.id.iv_right);
            arrowView.setVisibility(View.VISIBLE);

            redDot = (ImageView) itemView.findViewById(R.id.img_red);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemView is passed so the switch in onNextClick matches the row ids from the
                    // layout.
                    onNextClick(itemView);
                }
            });

        }

        public void setTitle(Context context, int stringId) {
            titleView.setText(context.getResources().getString(stringId));
        }

        public void setItemVisibility(int visibility) {
            itemView.setVisibility(visibility);
        }

        public void setBottomLineVisible(boolean isVisible) {
            if (isVisible) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Despite its name, this only updates the privacy row: an empty phone makes it GONE, and any
     * other phone makes it VISIBLE.
     */
    private void updateMidLayout() {
        privateItem.setItemVisibility(TextUtils.isEmpty(AppState.getPhone()) ? View.GONE : View.VISIBLE);
    }
}
