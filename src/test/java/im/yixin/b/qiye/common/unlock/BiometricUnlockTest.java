/*
 * Drives biometric unlock end to end through the account settings screen, the unlock screen and
 * Robolectric's shadow fingerprint manager. Each test starts from a device with fingerprint
 * hardware and a secure lock screen, a set account and reset unlock settings. One path enrols a
 * finger, enables the switch, passes the recording screen, and then unlocks with the finger. The
 * other leaves no finger enrolled and expects a hint dialog, no started screen and an unchanged
 * unlock type.
 */
package im.yixin.b.qiye.common.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.unlock.activity.UnlockActivity;
import im.yixin.b.qiye.module.settings.activity.SetAccountActivity;
import im.yixin.qiye.R;

/**
 * Biometric unlock from the account and security settings, on the device's fingerprint reader.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricUnlockTest {

    /**
     * Resetting UnlockSettings keeps an unlock type stored by an earlier test from leaking into
     * this one.
     */
    @Before
    public void deviceWithAReaderAndASecureLockScreen() {
        AppState.setAccount("10001");
        UnlockSettings.getInstance().reset();
        reader().setIsHardwareDetected(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    /**
     * The shadow lets a test set how many fingers are enrolled and trigger a successful
     * authentication on demand.
     */
    private static ShadowFingerprintManager reader() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /**
     * A down and an up at the same point make a click. Android posts the click from the up event,
     * so the main looper must be idled before the click handler runs.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UnlockActivity unlockScreen(Intent intent) {
        // setup() takes the activity through create, start and resume. Idling afterwards runs
        // whatever the screen posted while starting.
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void enrolledFingerTurnsTheUnlockOnAndUnlocks() {
        ShadowFingerprintManager reader = reader();
        // One enrolled finger is what the other test leaves out. Without it the switch shows a
        // hint instead of opening the recording screen.
        reader.setDefaultFingerprints(1);
        SetAccountActivity settings = Robolectric.buildActivity(SetAccountActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.biometric_panel).getVisibility());

        tap(settings.findViewById(R.id.biometric_switch));
        // The switch is expected to open UnlockActivity for a result. The recorded intent is
        // replayed here as a real activity, because Robolectric only records starts.
        ShadowActivity.IntentForResult record = shadowOf(settings).getNextStartedActivityForResult();
        UnlockActivity recording = unlockScreen(record.intent);
        reader.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful scan on the recording screen finishes it and stores unlock type 1.
        assertTrue(recording.isFinishing());
        assertEquals(1, UnlockSettings.getInstance().getUnlockType());
        // Hands the recording screen's result back to settings, as the system would through
        // onActivityResult.
        shadowOf(settings).receiveResult(record.intent, shadowOf(recording).getResultCode(), null);

        // the next unlock asks for the finger
        UnlockActivity unlock = unlockScreen(new Intent(RuntimeEnvironment.getApplication(), UnlockActivity.class).putExtra("_mode", 1));
        // With the finger unlock on, this screen stays open until a scan arrives.
        assertFalse(unlock.isFinishing());
        reader.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void withoutAnEnrolledFingerTheSwitchStaysOffWithTheHint() {
        SetAccountActivity settings = Robolectric.buildActivity(SetAccountActivity.class).setup().get();
        tap(settings.findViewById(R.id.biometric_switch));
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                settings.getString(R.string.security_setting_open_touchid_tips)));
        // No unlock screen is started, and the unlock type below stays 0.
        assertTrue(shadowOf(settings).getNextStartedActivityForResult() == null);
        assertEquals(0, UnlockSettings.getInstance().getUnlockType());
    }

    /**
     * Depth-first search of the view tree. It returns true as soon as any TextView's text equals
     * the given string, and false if none does.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
