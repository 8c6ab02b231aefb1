package im.yixin.b.qiye.module.login.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

/**
 * Logout: it clears the stored session, remembers why, closes the screens and opens the login page; while that
 * logout is pending, further logouts are ignored and the main screen goes straight back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    private Application app;
    private LiveServer live;
    private Intent mainIntent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        live = new LiveServer();
        mainIntent = live.login("lee@corp.example");
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        live.stop();
    }

    @Test
    public void logoutClearsSessionAndOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // the login sync's own info makes the user's mail address the remembered account
        String address = live.user("lee@corp.example").email;
        LiveServer.await(() -> address.equals(AccountPrefs.getAppAccount()));

        LoginHelper.logout(3);

        assertEquals("", AccountPrefs.getNimToken());
        assertEquals("", AccountPrefs.getAccount());
        assertEquals("", FNHttpsPolicy.getKey2());
        assertNull(AppState.getAccount());
        assertEquals(3, AccountPrefs.getLogoutType());
        assertTrue(main.isFinishing());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("type", -1));
        assertTrue(login.getBooleanExtra("jump_auth", false));
        // the login page offers the remembered account's password step again
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(address, ((TextView) page.findViewById(R.id.login_txt_hint2)).getText().toString());
    }

    @Test
    public void pendingLogoutIgnoresLaterOnesAndSendsMainToLogin() {
        AccountPrefs.setLogoutType(2);
        LoginHelper.logout(4);
        assertEquals(2, AccountPrefs.getLogoutType());
        assertEquals(live.user("lee@corp.example").nimToken, AccountPrefs.getNimToken());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertTrue(main.isFinishing());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void userNameWithoutMailDomainIsItsOwnPrefix() {
        // a user signed in with a mobile number and no mail address, as the watermark reads it
        AppState.setUserName("13800000001");
        assertEquals("13800000001", LoginHelper.getEmailPrefix(""));
    }
}
