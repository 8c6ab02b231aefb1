/*
 * Keeps the app-lock settings in memory and mirrors each change to FNPreferences: the unlock type,
 * the gesture password, and the failed-attempt counters for gesture and fingerprint. A single
 * lazily created instance loads the stored values when it is constructed. Each setter writes both
 * the field and the preference, so the two stay in step. The unlock type getter rereads the
 * preference on every call, and reset returns everything to type 0 with no gesture and zeroed
 * counters.
 */
package im.yixin.b.qiye.common.unlock;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.settings.activity.SetAccountActivity;
import im.yixin.qiye.R;

import java.util.concurrent.Executors;

public class UnlockSettings {
    private static UnlockSettings instance = null;
    private String gesturePwd;
    private int gestureTryCount;
    private int fingerprintTryCount;
    private int unlockType = -1;

    private UnlockSettings() {
        reload();
    }

    /**
     * Created on first use; the constructor loads the stored values through reload.
     */
    public static UnlockSettings getInstance() {
        if (instance == null) {
            synchronized (UnlockSettings.class) {
                if (instance == null) {
                    instance = new UnlockSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Refreshes the cached values from preferences: a missing gesture password loads as null and
     * missing counters load as 0.
     */
    public void reload() {
        getUnlockType();
        gesturePwd = FNPreferences.SECURITY_UNLOCK_GESTURE_PWD.getString(null);
        gestureTryCount = FNPreferences.SECURITY_UNLOCK_GESTURE_TRY_COUNT.getInt(0);
        fingerprintTryCount = FNPreferences.SECURITY_UNLOCK_FINGER_PRINT_TRY_COUNT.getInt(0);
    }

    public int getGestureTryCount() {
        return gestureTryCount;
    }

    public void setGestureTryCount(int gestureTryCount) {
        this.gestureTryCount = gestureTryCount;
        FNPreferences.SECURITY_UNLOCK_GESTURE_TRY_COUNT.put(gestureTryCount);
    }

    public int getFingerprintTryCount() {
        return fingerprintTryCount;
    }

    public void setFingerprintTryCount(int fingerprintTryCount) {
        this.fingerprintTryCount = fingerprintTryCount;
        FNPreferences.SECURITY_UNLOCK_FINGER_PRINT_TRY_COUNT.put(fingerprintTryCount);
    }

    public void resetTryCounts() {
        Executors.newCachedThreadPool();
        Integer zero = 0;
        gestureTryCount = 0;
        fingerprintTryCount = 0;

        FNPreferences.SECURITY_UNLOCK_GESTURE_TRY_COUNT.put(zero);
        FNPreferences.SECURITY_UNLOCK_FINGER_PRINT_TRY_COUNT.put(zero);
    }

    public void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
        FNPreferences.SECURITY_UNLOCK_GESTURE_PWD.put(gesturePwd);
    }


    /**
     * Shows a prompt inviting the user to turn on the app lock, guarded by a stored flag. It
     * returns null without showing anything when the activity is null, when a lock type other than
     * 0 is set, or when the flag says the prompt was already shown. The flag is saved right after
     * show, so closing the prompt either way still counts as shown.
     */
    public Dialog showSetupDialog(final Activity activity) {
        if (activity == null) {
            return null;
        }

        if (getUnlockType() != 0
                || FNPreferences.SECURITY_UNLOCK_SETTING_DIALOG_SHOW.getBoolean(false)) {
            return null;
        } else {
            // Declining shows a follow-up notice, while accepting opens the account settings
            // screen.
            Dialog dlg = ConfirmDialog.createCustomConfirmDialog(activity,
                    0,
                    R.string.security_unlock_dialog,
                    R.string.security_unlock_dialog_confirm,
                    R.string.security_unlock_dialog_ignore,
                    true,
                    new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void doCancelAction() {
                            ConfirmDialog.createNoticeDialog(activity,
                                    activity.getString(R.string.security_unlock_dialog_cancel_tips),
                                    activity.getString(R.string.iknow)).show();
                        }

                        @Override
                        public void doOkAction() {
                            SetAccountActivity.startAuto(activity, true);
                        }
                    });

            dlg.show();

            FNPreferences.SECURITY_UNLOCK_SETTING_DIALOG_SHOW.put(true);
            return dlg;
        }
    }

    public String getGesturePwd() {
        // A cached null or empty value triggers a fresh read, so a password saved through
        // preferences becomes visible without calling reload.
        if (TextUtils.isEmpty(gesturePwd)) {
            gesturePwd = FNPreferences.SECURITY_UNLOCK_GESTURE_PWD.getString(null);
        }
        return gesturePwd;
    }

    public int getUnlockType() {
        unlockType = FNPreferences.SECURITY_UNLOCK_TYPE.getInt(0);
        return unlockType;
    }

    /**
     * For example, setUnlockType(5) returns before the preference write, so both the field and the
     * stored type stay unchanged.
     */
    public void setUnlockType(int unlockType) {
        // 只接受 0~3 的类型
        if (unlockType == 0
                || unlockType == 1
                || unlockType == 2
                || unlockType == 3) {
            this.unlockType = unlockType;
        }else{
            return;
        }

        FNPreferences.SECURITY_UNLOCK_TYPE.put(this.unlockType);
    }


    public void reset() {
        setUnlockType(0);
        setGesturePwd(null);
        resetTryCounts();
    }
}
