/*
 * Starts the launch screen under different stored account states and checks which screen it starts
 * next and with which "type" extra. It then builds that next screen from the same intent to see
 * what the screen shows. No network is available in any test, so requests fail at once instead of
 * waiting. Stored values are set through AccountPrefs and followed by AppState.loadSettings so the
 * launch screen reads them. There are four cases: nothing stored, a remembered address without
 * tokens, a full session, and a full session opened from a notification with an empty message
 * list.
 */
package im.yixin.b.qiye.module.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.qiye.R;

/**
 * The launch screen's routing: no stored account goes to the account login screen; a stored account with its
 * IM token and key2 opens the main screen with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void noNetwork() {
        // no server here: requests the screens send come back at once as "no network"
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity manager report no connection; this runs
        // before each test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void noStoredAccountOpensAccountLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();

        assertTrue(welcome.isFinishing());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A type of 1 leads to a page whose account field is shown, which is checked below; the
        // remembered-account case gets 0 instead.
        assertEquals(1, next.getIntExtra("type", -1));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Runs posted layout work first; isShown needs the field and each of its parents to be
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        View accountEdit = login.findViewById(R.id.login_ed_account);
        assertNotNull(accountEdit);
        assertTrue(accountEdit.isShown());
    }

    @Test
    public void rememberedAccountWithoutTokensOpensItsPasswordPage() {
        AccountPrefs.setAppAccount("lee@corp.example");
        // The address plus these two values, with no account id, IM token or key2, make up the
        // remembered-account state this test needs.
        AccountPrefs.setThirdType(1);
        AccountPrefs.setThirdTypeVersion(1);
        AppState.loadSettings();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("type", -1));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The password page stays open and shows the remembered address in its second hint line.
        assertEquals(false, login.isFinishing());
        assertEquals("lee@corp.example",
                ((TextView) login.findViewById(R.id.login_txt_hint2)).getText().toString());
    }

    @Test
    public void storedAccountWithTokensOpensMainTabs() {
        AccountPrefs.setAccount("10001");
        AccountPrefs.setNimToken("nim-token");
        AccountPrefs.setAppKey2("key2");
        AppState.loadSettings();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();

        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.main_tab_pager);
        // The adapter holds one page per MainTab value, and with no APP_SWITCH extra the sessions
        // tab is current and its fragment view exists.
        assertEquals(MainTab.values().length, pager.getAdapter().getCount());
        assertEquals(MainTab.SESSIONS.tabIndex, pager.getCurrentItem());
        assertNotNull(main.findViewById(MainTab.SESSIONS.fragmentId));
    }

    @Test
    public void notificationWithNoMessagesOpensMainWithoutOne() {
        AccountPrefs.setAccount("10001");
        AccountPrefs.setNimToken("nim-token");
        AccountPrefs.setAppKey2("key2");
        AppState.loadSettings();
        Intent notify = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, notify).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT"));
    }
}
