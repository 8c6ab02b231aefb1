/*
 * Turns boss mode on and then off from the settings screen while a logged-in main screen stays
 * open. After each switch it checks the stored flag and which of main's two containers is visible.
 * pressSwitch goes from settings to the mode screen and presses its switch, so both toggles take
 * the same path. The live server is created inside the test and stopped in finally, so it stops
 * even when an assertion fails.
 */
package im.yixin.b.qiye.module.main.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.boss.activity.BossModeSettingActivity;
import im.yixin.b.qiye.module.main.boss.fragment.BossFragment;
import im.yixin.b.qiye.module.settings.activity.SettingsActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

/**
 * Boss mode, switched from the settings screen, takes over the main screen and gives it back.
 */
@RunWith(RobolectricTestRunner.class)
public class BossModeTest {

    private static void pressSwitch(SettingsActivity settings) {
        settings.findViewById(R.id.item_setting_switch_boss_mode).performClick();
        // The settings item starts the mode screen; its intent is checked first and then used to
        // build that screen.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BossModeSettingActivity.class.getName(), next.getComponent().getClassName());
        BossModeSettingActivity mode = Robolectric.buildActivity(BossModeSettingActivity.class, next).setup().get();
        mode.findViewById(R.id.btn_switch_boss_mode).performClick();
        // Idling lets main react to the change before the test inspects its containers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSwitchBossModeOnAndOffOnTheMainScreen() {
        LiveServer live = new LiveServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, main.findViewById(R.id.container_home).getVisibility());
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

            pressSwitch(settings);
            assertTrue(AccountPrefs.isBossMode());
            // When on, a BossFragment sits in the boss container and the home container is
            // invisible rather than gone.
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_boss) instanceof BossFragment);
            assertEquals(View.INVISIBLE, main.findViewById(R.id.container_home).getVisibility());

            pressSwitch(settings);
            assertFalse(AccountPrefs.isBossMode());
            // The second press is identical to the first, so the same button switches the mode
            // both ways and main's home container becomes visible again.
            assertEquals(View.VISIBLE, main.findViewById(R.id.container_home).getVisibility());
        } finally {
            live.stop();
        }
    }
}
