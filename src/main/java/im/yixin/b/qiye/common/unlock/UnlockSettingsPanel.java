/*
 * Drives the lock settings screen: a fingerprint switch, a gesture switch and a change-gesture
 * entry, all found in the given root view. Flipping a switch never updates UnlockSettings
 * directly. Instead it launches UnlockActivity or SaveGestureActivity with a request code, and the
 * host activity must forward its results to onActivityResult. That method applies the turn-off
 * cases and calls refreshState, which redraws the switches from the stored unlock type. init must
 * be called after construction to attach the listeners. With doneWithFinish set, init immediately
 * starts turning on a lock, and the activity finishes when setup completes.
 */
package im.yixin.b.qiye.common.unlock;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.common.unlock.activity.SaveGestureActivity;
import im.yixin.b.qiye.common.unlock.activity.UnlockActivity;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.R;

public class UnlockSettingsPanel {

    private boolean finishOnDone = false;
    Activity activity;
    private View rootView;

    // 生物验证
    private View biometricPanel;
    private TextView biometricText;
    private SwitchButton biometricSwitch;
    private SwitchButton.OnChangeListener biometricListener;

    // 手势
    private View gesturePanel;
    private TextView gestureText;
    private SwitchButton gestureSwitch;
    private SwitchButton.OnChangeListener gestureListener;
    private View gestureChangePanel;

    /**
     * Only looks up views; nothing is wired until init is called.
     */
    public UnlockSettingsPanel(Activity activity, View rootView, boolean doneWithFinish) {
        this.activity = activity;
        this.rootView = rootView;
        this.finishOnDone = doneWithFinish;

        biometricPanel = this.rootView.findViewById(R.id.biometric_panel);
        biometricText = (TextView) this.rootView.findViewById(R.id.biometric);
        biometricSwitch = (SwitchButton) this.rootView.findViewById(R.id.biometric_switch);

        gesturePanel = this.rootView.findViewById(R.id.gesture_panel);
        gestureText = (TextView) this.rootView.findViewById(R.id.gesture);
        gestureSwitch = (SwitchButton) this.rootView.findViewById(R.id.gesture_switch);
        gestureChangePanel = this.rootView.findViewById(R.id.gesture_change_panel);
    }

    public void init() {
        // refreshState runs before the listeners are attached and only uses setCheckedQuietly, so
        // redrawing does not trigger the switch handlers.
        refreshState();

        biometricListener = this::onBiometricSwitchChanged;
        biometricSwitch.setOnChangedListener(biometricListener);
        gestureListener = this::onGestureSwitchChanged;
        gestureSwitch.setOnChangedListener(gestureListener);
        gestureChangePanel.setOnClickListener(this::onGestureChangeClick);

        // 需要进入开启页面
        if (finishOnDone) {
            // Fingerprint is preferred when a sensor exists; the matching handler is then called
            // directly with turnOn true, starting the same flow as a user tap.
            if (FingerprintUtils.isFingerprintHardwareDetected(activity)) {
                // 设置默认
                biometricSwitch.setChecked(true);
                if (biometricListener != null) {
                    biometricListener.OnChanged(biometricSwitch, true);
                }
            } else {
                // 触发手势录入页面
                gestureSwitch.setChecked(true);
                if (gestureListener != null) {
                    gestureListener.OnChanged(biometricSwitch, true);
                }
            }
        }
    }


    /**
     * Turning on fingerprint works in three ways. If no finger is enrolled or there is no secure
     * lock screen, it shows a tip and quietly flips the switch back. If a lock type is already
     * active, it asks for confirmation and then validates the current lock (request 22) before
     * recording. Otherwise it records directly (request 20). Turning off always validates first
     * (request 23).
     */
    private void onBiometricSwitchChanged(View view, boolean turnOn) {
        if (turnOn) {
            // 开启生物识别功能必须要求手机已经录入指纹功能
            // 所以先校验手机是否支持生物识别
            if (!FingerprintUtils.hasFingerprintEnrolled(activity)) {
                ConfirmDialog.createTipDialog(activity, null,
                        activity.getString(R.string.security_setting_open_touchid_tips),
                        activity.getString(R.string.iknow),
                        false,
                        this::onBiometricTipConfirmed).show();
                biometricSwitch.setCheckedQuietly(false);
                return;
            }

            if (UnlockSettings.getInstance().getUnlockType() != 0) {
                // 开启的时候如果已经开启了其他的，那么需要先验证后再操作
                ConfirmDialog.createConfirmDialog(activity,
                        0,
                        R.string.open_security_unlock_tips,
                        true,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doCancelAction() {
                                // Cancelling redraws from the stored type, which undoes the switch
                                // flip the user just made.
                                refreshState();
                            }

                            @Override
                            public void doOkAction() {
                                UnlockActivity.startValidate(activity, 22);
                            }
                        }).show();
            } else {
                UnlockActivity.startRecord(activity, 20);
            }

        } else {
            // 关闭的话需要先验证后再关闭
            UnlockActivity.startValidate(activity, 23);
        }

    }

    /**
     * Closing the tip ends the forced setup flow only when doneWithFinish is set.
     */
    private void onBiometricTipConfirmed(View view) {
        // 返回
        if (finishOnDone) {
            activity.finish();
        }
    }

    /**
     * Follows the same pattern as the fingerprint switch, using codes 24 (validate, then set up
     * gesture) and 25 (validate, then turn off), but with no device precondition before turning
     * on.
     */
    private void onGestureSwitchChanged(View view, boolean turnOn) {
        if (turnOn) {
            // 开启
            if (UnlockSettings.getInstance().getUnlockType() != 0) {
                // 开启的时候如果已经开启了其他的，那么需要先验证后再操作
                ConfirmDialog.createConfirmDialog(activity,
                        0,
                        R.string.open_security_unlock_tips,
                        true,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doCancelAction() {
                                refreshState();
                            }

                            @Override
                            public void doOkAction() {
                                UnlockActivity.startValidate(activity, 24);
                            }

                        }).show();
            } else {
                openGestureSetup();
            }
        } else {
            // 关闭的话需要先验证后再关闭
            UnlockActivity.startValidate(activity, 25);
        }
    }

    /**
     * Changing the gesture first validates the current lock; on success onActivityResult starts
     * SaveGestureActivity with true, unlike the false used when turning gesture on.
     */
    private void onGestureChangeClick(View view) {
        UnlockActivity.startValidate(activity, 26);
    }


    /**
     * Codes 20 and 19 end a setup flow: a toast on success, then a redraw, and in doneWithFinish
     * mode the activity finishes whatever the result. Codes 22, 24 and 26 move on to the next
     * screen only on RESULT_OK, and codes 23 and 25 clear the lock only on RESULT_OK. Every
     * handled code redraws, so a cancelled validation restores the switch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 20) {
            // 生物识别录入完成
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showToast(activity,
                        R.string.security_set_success);
            }
            refreshState();
            if (finishOnDone) {
                activity.finish();
            }
        } else if (requestCode == 19) {
            // 手势设置完成
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showToast(activity,
                        R.string.security_set_gesture_success);
            }
            refreshState();
            if (finishOnDone) {
                activity.finish();
            }
        } else if (requestCode == 23) {
            // 关闭生物识别的验证结果
            if (resultCode == Activity.RESULT_OK) {
                UnlockSettings.getInstance().setUnlockType(0);
            }
            refreshState();
        } else if (requestCode == 22) {
            // 切换到生物识别前的验证结果
            if (resultCode == Activity.RESULT_OK) {
                UnlockActivity.startRecord(activity, 20);
            }
            refreshState();
        } else if (requestCode == 24) {
            // 切换到手势前的验证结果
            if (resultCode == Activity.RESULT_OK) {
                openGestureSetup();
            }
            refreshState();
        } else if (requestCode == 25) {
            // 关闭手势的验证结果
            if (resultCode == Activity.RESULT_OK) {
                // Turning off gesture also clears the stored pattern, whereas the fingerprint
                // turn-off branch leaves the gesture password as it is.
                UnlockSettings.getInstance().setUnlockType(0);
                UnlockSettings.getInstance().setGesturePwd(null);
            }
            refreshState();
        } else if (requestCode == 26) {
            // 修改手势前的验证结果
            if (resultCode == Activity.RESULT_OK) {
                SaveGestureActivity.start(activity, true);
            }
            refreshState();
        }
    }


    /**
     * Rebuilds the switches from stored state. The fingerprint row shows only when a sensor
     * exists, and both switches are first cleared quietly. Type 3 then checks the gesture switch
     * and shows the change entry if a password is stored. Type 1 checks the fingerprint switch
     * only while a finger is still enrolled. Type 1 without enrolment, and type 2, leave both
     * switches off, and the change entry keeps its previous visibility.
     */
    final void refreshState() {
        // 是否展示生物识别
        if (FingerprintUtils.isFingerprintHardwareDetected(activity)) {
            biometricPanel.setVisibility(View.VISIBLE);
        } else {
            biometricPanel.setVisibility(View.GONE);
        }
        biometricSwitch.setCheckedQuietly(false);
        gestureSwitch.setCheckedQuietly(false);

        int type = UnlockSettings.getInstance().getUnlockType();
        if (type == 0) {
            // 已经关闭
            biometricSwitch.setCheckedQuietly(false);
            gestureSwitch.setCheckedQuietly(false);
            // 隐藏修改手势入口
            gestureChangePanel.setVisibility(View.GONE);
        } else if (type == 3) {
            // 手势
            biometricSwitch.setCheckedQuietly(false);
            gestureSwitch.setCheckedQuietly(true);
            // 已设置手势密码时展示修改入口
            if (!TextUtils.isEmpty(UnlockSettings.getInstance().getGesturePwd())) {
                gestureChangePanel.setVisibility(View.VISIBLE);
            } else {
                gestureChangePanel.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            // 生物识别
            if (FingerprintUtils.hasFingerprintEnrolled(activity)){
                biometricSwitch.setCheckedQuietly(true);
                gestureSwitch.setCheckedQuietly(false);
                // 隐藏修改手势入口
                gestureChangePanel.setVisibility(View.GONE);
            }
        }
    }

    private void openGestureSetup() {
        if (!TextUtils.isEmpty(UnlockSettings.getInstance().getGesturePwd())) {
            SaveGestureActivity.start(activity, false);
        } else {
            SaveGestureActivity.start(activity, false);
        }
    }
}
