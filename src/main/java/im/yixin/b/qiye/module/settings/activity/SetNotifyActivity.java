/*
 * Shows the notification settings screen: a master push switch plus vibrate and ring switches,
 * each built as a SettingItem row whose toggle reports to onItemToggled. The vibrate and ring
 * states are read once from NotificationPrefs.loadConfig. The push switch follows the stored
 * notify toggle, and applyEnabled uses that value to show or hide the vibrate and ring rows, the
 * divider lines and the hint. Changing push first asks the mix-push service with a loading dialog
 * shown, and only its callback updates the preference and NotificationConfigHelper. Vibrate and
 * ring changes go straight to NotificationConfigHelper.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushService;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

public class SetNotifyActivity extends TActionBarActivity {
    /**
     * Master push row; its checked state comes from the saved notify toggle via applyEnabled, not
     * from the loaded StatusBarNotificationConfig.
     */
    SettingItem pushItem;
    SettingItem vibrateItem;
    SettingItem ringItem;
    /**
     * startLine, endLine and hintView are visible only while push is enabled; applyEnabled is the
     * single place that switches them.
     */
    View startLine;
    View endLine;
    TextView hintView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetNotifyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_notify);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.settings_notify);

        // 初始化消息提醒
        StatusBarNotificationConfig config = NotificationPrefs.loadConfig();
        // pushItem gets no checked state here; the applyEnabled call at the end of initViews sets
        // it.
        pushItem = new SettingItem(findViewById(R.id.item_setting_msg_push));
        pushItem.setTitle(this, R.string.settings_push_msg);
        vibrateItem = new SettingItem(findViewById(R.id.item_setting_vibrate));
        vibrateItem.setTitle(this, R.string.settings_vibrate);
        // Vibrate and ring are checked from the saved config even when their rows are about to be
        // hidden, so they show the right state once push is turned back on.
        vibrateItem.setChecked(config.vibrate);
        ringItem = new SettingItem(findViewById(R.id.item_setting_ring));
        ringItem.setTitle(this, R.string.settings_ring);
        ringItem.setChecked(config.ring);

        startLine = findView(R.id.subline_start);
        endLine = findView(R.id.subline_end);
        hintView = (TextView) findView(R.id.hint);

        // Must run after every row, line and the hint are looked up, because applyEnabled touches
        // each of them.
        applyEnabled(NotificationPrefs.getNotifyToggle());
    }

    /**
     * Only updates views and never writes preferences. With false, the push switch is unchecked
     * and the vibrate row, ring row, both lines and the hint become GONE. With true, the switch is
     * checked and all of them become VISIBLE.
     */
    private void applyEnabled(boolean enabled) {
        pushItem.setChecked(enabled);
        vibrateItem.setItemVisible(enabled);
        ringItem.setItemVisible(enabled);
        if (enabled) {
            endLine.setVisibility(View.VISIBLE);
            startLine.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
        } else {
            startLine.setVisibility(View.GONE);
            endLine.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    /**
     * Dispatches on the id of the row's root view, which SettingItem passes in, rather than on the
     * switch itself. Unknown ids are ignored.
     */
    public synchronized void onItemToggled(View v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.item_setting_msg_push:
                setPushEnabled(isChecked);
                break;
            case R.id.item_setting_vibrate:
                setVibrateEnabled(isChecked);
                break;
            case R.id.item_setting_ring:
                setRingEnabled(isChecked);
                break;
            default:
        }
    }

    /**
     * The stored toggle and NotificationConfigHelper change only inside the service callback, so a
     * request that fails without a success code leaves the saved state as it was.
     */
    private void setPushEnabled(final boolean enable) {
        LoadingDialog.show(getContext());
        NIMClient.getService(MixPushService.class).enable(enable).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object arg0) {
                // 成功
                LoadingDialog.dismiss();
                NotificationPrefs.setNotifyToggle(enable);
                NotificationConfigHelper.toggleNotification(enable);
                applyEnabled(enable);
            }

            @Override
            public void onFailed(int code) {
                // 失败
                LoadingDialog.dismiss();
                // Puts the rows back to the opposite of the requested value first, so the switch
                // the user just flipped shows its old state unless the code 2 branch reapplies the
                // requested one.
                applyEnabled(!enable);
                if (code == 2) {
                    // 返回码 2 时仍按成功处理
                    NotificationPrefs.setNotifyToggle(enable);
                    NotificationConfigHelper.toggleNotification(enable);
                    applyEnabled(enable);
                } else if (code == 416) {
                    ToastUtils.showToast(SetNotifyActivity.this.getContext(),
                            AppState.getStringRes(R.string.auto_gen_stringid791));
                } else {
                    ToastUtils.showToast(SetNotifyActivity.this.getContext(),
                            AppState.getStringRes(R.string.auto_gen_stringid792));
                }
            }

            @Override
            public void onException(Throwable exception) {
                // 错误
                LoadingDialog.dismiss();
                // The preference is not changed here. The rows go back to the previous state.
                applyEnabled(!enable);
                ToastUtils.showToast(SetNotifyActivity.this.getContext(),
                        AppState.getStringRes(R.string.auto_gen_stringid792));
            }
        });
    }

    /**
     * Applied at once, with no server round trip and no loading dialog, unlike the push switch.
     */
    private void setVibrateEnabled(boolean enabled) {
        NotificationConfigHelper.setVibrate(enabled);
    }

    private void setRingEnabled(boolean enabled) {
        NotificationConfigHelper.setRing(enabled);
    }

    /**
     * Wraps one included toggle row. The row must contain item_title, iv_right and
     * setting_item_toggle, because init looks each of them up and uses it without a null check.
     */
    public class SettingItem {
        public TextView titleView;
        public ImageView arrowView;
        public SwitchButton toggle;
        public View itemView;

        public SettingItem(View view) {
            itemView = view;
            init();
        }

        private void init() {
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
            arrowView = (ImageView) itemView.findViewById(R.id.iv_right);
            // These rows are toggles, so the navigation arrow is hidden and the switch is made
            // visible.
            arrowView.setVisibility(View.GONE);

            toggle = (SwitchButton) itemView.findViewById(R.id.setting_item_toggle);
            toggle.setVisibility(View.VISIBLE);
            toggle.setOnChangedListener(new SwitchButton.OnChangeListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {

                    // Passes itemView, not v, so onItemToggled can match on the row ids used in
                    // the layout.
                    onItemToggled(itemView, checkState);
                }
            });
        }

        public void setTitle(Context context, int stringId) {
            titleView.setText(context.getResources().getString(stringId));
        }

        public void setChecked(boolean checked) {
            toggle.setChecked(checked);
        }

        public void setItemVisible(boolean visble) {
            itemView.setVisibility(visble ? View.VISIBLE : View.GONE);
        }
    }
}
