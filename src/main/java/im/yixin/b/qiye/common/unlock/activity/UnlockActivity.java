/*
 * Hosts the lock screen: it picks a fingerprint or gesture fragment from the "_mode" extra and the
 * saved unlock type, and it offers logging out instead. All three static starters share the
 * `isUnlocking` guard, so a second launch is ignored while one is pending. The flag is cleared in
 * onDestroy and by UnlockBaseFragment on success. Mode 1 unlocks with the saved method and mode 2
 * hosts the fingerprint fragment in record mode. The validate flag shows the action bar, hides the
 * relogin button and allows back navigation.
 */
package im.yixin.b.qiye.common.unlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.unlock.FingerprintUtils;
import im.yixin.b.qiye.common.unlock.UnlockSettings;
import im.yixin.b.qiye.common.unlock.fragment.BiometricUnlockFragment;
import im.yixin.b.qiye.common.unlock.fragment.GestureUnlockFragment;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.qiye.R;

public class UnlockActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * Shared static guard against stacking unlock screens; the starters set it, and onDestroy and
     * UnlockBaseFragment.onUnlockSuccess clear it.
     */
    public static boolean isUnlocking = false;

    /**
     * Unlock with the saved method, using request code 21.
     */
    public static void start(Activity activity, int mode) {
        if (isUnlocking) {
            return;
        }

        isUnlocking = true;
        Intent intent = new Intent(activity, UnlockActivity.class);
        intent.putExtra("_mode", mode);
        activity.startActivityForResult(intent, 21);
    }

    /**
     * Despite its name, the second argument is used as the request code; mode 2 hosts fingerprint
     * recording.
     */
    public static void startRecord(Activity activity, int isResult) {
        if (isUnlocking) {
            return;
        }

        isUnlocking = true;
        Intent intent = new Intent(activity, UnlockActivity.class);
        intent.putExtra("_mode", 2);
        activity.startActivityForResult(intent, isResult);
    }


    /**
     * Mode 1 with the validate flag; the second argument is again the request code.
     */
    public static void startValidate(Activity activity, int isResult) {
        if (isUnlocking) {
            return;
        }

        isUnlocking = true;
        Intent intent = new Intent(activity, UnlockActivity.class);
        intent.putExtra("_mode", 1);
        intent.putExtra("_for_validate", true);
        activity.startActivityForResult(intent, isResult);
    }

    private int mode;

    private View reloginButton;

    /**
     * Public so FingerPrintDialog can read it to decide what its cancel button does.
     */
    public boolean isForValidate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);

        // Read before setupActionBar, which uses it to show or hide the bar.
        isForValidate = getIntent().getBooleanExtra("_for_validate", false);

        setupActionBar();

        reloginButton = findViewById(R.id.relogin_btn);

        reloginButton.setOnClickListener(this);

        if (isForValidate) {
            reloginButton.setVisibility(View.INVISIBLE);
        }

        // Defaults to mode 1 when the extra is missing.
        mode = getIntent().getIntExtra("_mode", 1);

        if (mode == 1) {
            // unlock type 1: fingerprint, 3: gesture
            int unlockType = UnlockSettings.getInstance().getUnlockType();
            // Saved type 1 gets the fingerprint fragment in unlock mode, type 3 gets the gesture
            // fragment, and any other type cancels at once because no method is set.
            if (unlockType == 1) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, BiometricUnlockFragment.newInstance(false), BiometricUnlockFragment.TAG)
                        .commitAllowingStateLoss();
            } else if (unlockType == 3) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, GestureUnlockFragment.newInstance(), BiometricUnlockFragment.TAG)
                        .commitAllowingStateLoss();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else if (mode == 2) {
            // Mode 2 records a fingerprint whatever type is saved; any other mode adds no
            // fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, BiometricUnlockFragment.newInstance(true), BiometricUnlockFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }


    private void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);

        if (isForValidate) {
            getSupportActionBar().show();
            // Sets a fixed title for the validate screen; other modes hide the bar entirely.
            setTitle("安全解锁");
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * Back is ignored unless validating, so the plain lock screen cannot be dismissed with the
     * back key.
     */
    @Override
    public void onBackPressed() {
        if (isForValidate) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets the next start call go through even when the screen closes
        // without a successful unlock.
        isUnlocking = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relogin_btn) {
            // With fingerprint as the saved type but no fingerprint enrolled on the device,
            // logging out also resets the unlock settings.
            if (UnlockSettings.getInstance().getUnlockType() == 1 &&
                    !FingerprintUtils.hasFingerprintEnrolled(this)) {
                relogin(true);
                return;
            }
            relogin(false);
        }
    }

    /**
     * When reset is true, clears the stored unlock settings first, then logs out, passing 10.
     */
    public void relogin(boolean reset) {
        if (reset) {
            UnlockSettings.getInstance().reset();
        }

        LoginHelper.logout(10);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
