/*
 * Tests settings screens that keep their state on the device: the notification switches, the push
 * switch's dependence on the push service, the urge ring switch and cache clearing. The tests
 * share no fields, but notification prefs and the push service login last between tests in one
 * run, which is why the refusal test logs out first and the vibrate test compares against the
 * value read before its tap. Each switch is tapped and the main looper drained before its saved
 * value is read.
 */
package im.yixin.b.qiye.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void notifyRowOpensNotifySettingsWhereTurningPushOffHidesItsOptions() {
        // no server here: the login's sync requests end as the app's offline result
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login's sync requests end as offline, so the flow runs
        // without a server.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppState.setAccount("1001");
        // A logged-in push service is what lets turning push off go through; the refusal test
        // below does the opposite.
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "t"));
        // Runs the login's callbacks before the screens are built.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LiveServer.tap(settings.findViewById(R.id.item_setting_notify_setting));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetNotifyActivity.class.getName(), next.getComponent().getClassName());

        SetNotifyActivity notify = Robolectric.buildActivity(SetNotifyActivity.class, next).setup().get();
        // Push starts on, and with it on the vibrate row is shown.
        assertTrue(NotificationPrefs.getNotifyToggle());
        View vibrateRow = notify.findViewById(R.id.item_setting_vibrate);
        assertEquals(View.VISIBLE, vibrateRow.getVisibility());
        // each row shows its title beside its switch, the Sound row too
        assertEquals(notify.getString(R.string.settings_notify), notify.getSupportActionBar().getTitle().toString());
        for (int row : new int[] {R.id.item_setting_msg_push, R.id.item_setting_vibrate, R.id.item_setting_ring}) {
            LiveServer.assertOnScreen(notify.findViewById(row).findViewById(R.id.item_title));
            LiveServer.assertOnScreen(notify.findViewById(row).findViewById(R.id.setting_item_toggle));
        }
        // The Sound row is also found by its text, so its label must be on screen.
        LiveServer.assertOnScreen(LiveServer.findByText(notify.getWindow().getDecorView(), notify.getString(R.string.settings_ring)));
        LiveServer.assertOnScreen(notify.findViewById(R.id.hint));

        LiveServer.tap(notify.findViewById(R.id.item_setting_msg_push).findViewById(R.id.setting_item_toggle));
        shadowOf(Looper.getMainLooper()).idle();

        // Turning push off both saves false and hides the vibrate row and the hint below the
        // switches.
        assertFalse(NotificationPrefs.getNotifyToggle());
        assertEquals(View.GONE, vibrateRow.getVisibility());
        assertEquals(View.GONE, notify.findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void pushStaysOnWhenThePushServiceRefuses() {
        // the push service refuses while no account is logged in (an earlier test may have logged one in)
        NIMClient.getService(AuthService.class).logout();
        SetNotifyActivity notify = Robolectric.buildActivity(SetNotifyActivity.class).setup().get();
        LiveServer.tap(notify.findViewById(R.id.item_setting_msg_push).findViewById(R.id.setting_item_toggle));
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal the saved switch stays on and the dependent row stays visible.
        assertTrue(NotificationPrefs.getNotifyToggle());
        assertEquals(View.VISIBLE, notify.findViewById(R.id.item_setting_vibrate).getVisibility());
    }

    @Test
    public void vibrateSwitchIsSavedLocally() {
        SetNotifyActivity notify = Robolectric.buildActivity(SetNotifyActivity.class).setup().get();
        // Read before the tap and compared negated, so the test holds whatever the starting value
        // is.
        boolean before = NotificationPrefs.loadConfig().vibrate;
        LiveServer.tap(notify.findViewById(R.id.item_setting_vibrate).findViewById(R.id.setting_item_toggle));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!before, NotificationPrefs.loadConfig().vibrate);
    }

    @Test
    public void clearingTheCacheDeletesItsFilesAndSaysHowMuch() throws Exception {
        File cached = new File(StorageDirs.getImageDir(), "cached.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 * 1024 * 1024 / 2 is 1,572,864 bytes, which is 1.5 MB with 1024 * 1024 bytes to
            // the megabyte: the amount the result dialog must report.
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LiveServer.tap(settings.findViewById(R.id.item_setting_common));
        Intent next = shadowOf(settings).getNextStartedActivity();
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
        // the urge switch stands beside its word, and a finger on it turns the urge alerts' ring off
        LiveServer.assertOnScreen(LiveServer.findByText(common.getWindow().getDecorView(), common.getString(R.string.settings_urge_ring)));
        // Read with the same default as after the tap, so both reads agree on an unset value.
        boolean ringsForUrges = FNPreferences.URGE.getBoolean(true);
        LiveServer.tap(common.findViewById(R.id.urge_setting));
        assertEquals(!ringsForUrges, FNPreferences.URGE.getBoolean(true));
        LiveServer.tap(common.findViewById(R.id.item_setting_common_1));
        // Confirms the clearing in the latest dialog, which is the confirmation dialog just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();

        assertFalse(cached.exists());
        // The latest dialog is now the result, shown once the files are gone.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertTrue(LiveServer.shows(result.getWindow().getDecorView(), common.getString(R.string.setting_clean_msg, "1.5MB")));
    }
}
