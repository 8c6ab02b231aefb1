package im.yixin.b.qiye.module.login.activity;

import static im.yixin.b.qiye.network.http.RecordedRequests.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.qiye.server.LiveServer;
import im.yixin.b.qiye.network.http.req.FindPWReqInfo;
import im.yixin.b.qiye.network.http.req.SendCodeReqInfo;
import im.yixin.b.qiye.network.http.req.ValidCodeReqInfo;
import im.yixin.b.qiye.network.http.req.ValidUserReqInfo;
import im.yixin.b.qiye.network.http.res.UserActiveStatusResInfo;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

/**
 * Account login: the account step asks the server whether the user is valid, its reply leads to the password
 * step, whose login reply stores the session, logs in to the IM SDK and opens the main screen. Find password:
 * a mail code, then a new password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String ACCOUNT = "lee@corp.example";

    private Application app;
    private RecordedRequests requests;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        requests = new RecordedRequests();
    }

    @After
    public void tearDown() {
        requests.stop();
    }

    private LoginActivity startNext() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void typeAndSubmit(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.login_ed_account)).setText(text);
        activity.findViewById(R.id.login_btn_next).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the launch screen to the password page of an active account. */
    private LoginActivity toPasswordPage() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity account = startNext();
        typeAndSubmit(account, ACCOUNT);

        FNHttpsTrans valid = requests.last(2002);
        assertEquals(ACCOUNT, ((ValidUserReqInfo) valid.getReqData()).getAccount());
        // the request itself failed for want of a network: the account page says so
        assertEquals(app.getString(R.string.network_fail), text(account, R.id.login_txt_error_hint));

        ValidUserResInfo user = new ValidUserResInfo();
        user.setIsValid(1);
        user.setIsKolibri(1);
        user.setState(1);
        user.setNeedActive(0);
        user.setAccountType(1);
        user.setAccount(ACCOUNT);
        reply(valid, user);

        LoginActivity password = startNext();
        assertEquals(ACCOUNT, text(password, R.id.login_txt_hint2));
        return password;
    }

    @Test
    public void seededAccountLogsInOnTheServerAndOpensMain() {
        requests.stop();
        LiveServer live = new LiveServer();
        try {
            // a wrong password is refused by the server; the password page shows the app's hint for it
            LoginActivity password = LiveServer.typeLogin(ACCOUNT, "not-the-password");
            LiveServer.await(() -> !text(password, R.id.login_txt_error_hint).isEmpty());
            assertEquals(FNHttpResCodeUtil.getHint(2004, 302, null), text(password, R.id.login_txt_error_hint));
            assertTrue(AccountPrefs.getAppKey2().isEmpty());

            LiveServer.typeAndSubmit(password, live.user(ACCOUNT).password);
            LiveServer.nextStarted(MainActivity.class);
            assertEquals("10001", AccountPrefs.getAccount());
            assertEquals(live.user(ACCOUNT).key2, AccountPrefs.getAppKey2());
            assertEquals(live.user(ACCOUNT).nimToken, AccountPrefs.getNimToken());
            assertTrue(password.isFinishing());
        } finally {
            live.stop();
        }
    }

    @Test
    public void accountsTheServerRefusesStayOnTheAccountPage() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity account = startNext();
        // blank input is refused before anything is sent
        typeAndSubmit(account, "   ");
        assertNull(requests.last(2002));
        assertEquals(app.getString(R.string.login_error_email_format), text(account, R.id.login_txt_error_hint));

        int[][] cases = {{0, 1, 1}, {1, 0, 1}, {1, 1, 2}}; // isValid, isKolibri, state
        int[] errors = {R.string.login_error_email_format, R.string.login_error_no_account,
                R.string.login_error_deleted};
        for (int i = 0; i < cases.length; i++) {
            typeAndSubmit(account, ACCOUNT);
            ValidUserResInfo user = new ValidUserResInfo();
            user.setIsValid(cases[i][0]);
            user.setIsKolibri(cases[i][1]);
            user.setState(cases[i][2]);
            user.setAccount(ACCOUNT);
            reply(requests.last(2002), user);
            assertEquals(app.getString(errors[i]), text(account, R.id.login_txt_error_hint));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void findPasswordSendsMailCodeThenSetsNewPassword() {
        LoginActivity password = toPasswordPage();
        password.findViewById(R.id.login_txt_bottom_left).performClick();
        UserActiveStatusResInfo status = new UserActiveStatusResInfo();
        status.setState(1);
        reply(requests.last(2126), status);

        LoginActivity find = startNext();
        assertEquals(4, find.getIntent().getIntExtra("type", -1));
        find.findViewById(R.id.login_btn_next).performClick();
        FNHttpsTrans send = requests.last(2005);
        assertEquals(ACCOUNT, ((SendCodeReqInfo) send.getReqData()).getEmail());
        reply(send, null);

        typeAndSubmit(find, "123456");
        FNHttpsTrans check = requests.last(2006);
        assertEquals("123456", ((ValidCodeReqInfo) check.getReqData()).getActiveCode());
        reply(check, null);

        LoginActivity reset = startNext();
        assertEquals(3, reset.getIntent().getIntExtra("type", -1));
        // 8 to 16 characters: a shorter one is refused before anything is sent
        typeAndSubmit(reset, "short");
        assertNull(requests.last(2008));
        assertEquals(app.getString(R.string.login_error_pw_format), text(reset, R.id.login_txt_error_hint));

        typeAndSubmit(reset, "new-pass-123");
        FNHttpsTrans findPw = requests.last(2008);
        FindPWReqInfo req = (FindPWReqInfo) findPw.getReqData();
        assertEquals(ACCOUNT, req.getAccount());
        assertEquals("123456", req.getActiveCode());
        reply(findPw, null);
        assertTrue(reset.isFinishing());
        assertTrue(find.isFinishing());
    }
}
