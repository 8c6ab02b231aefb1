package im.yixin.b.qiye.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.views.dialog.AgreementDialog;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.server.AccountHandler;
import im.yixin.qiye.server.LiveServer;

/**
 * Account login on the server stand-in: the account step asks the server whether the user is valid, its reply
 * leads to the password step, whose login reply stores the session, logs in to the IM SDK and opens the main
 * screen. Find password: a mail code, then a new password. An invited account: a code, then its password. The
 * page's links: the server's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String ACCOUNT = "lee@corp.example";

    private Application app;
    private LiveServer live;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        live = new LiveServer();
    }

    @After
    public void tearDown() {
        live.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the page shows an error hint and returns it. */
    private static String errorOf(Activity page) {
        LiveServer.await(() -> !text(page, R.id.login_txt_error_hint).isEmpty());
        return text(page, R.id.login_txt_error_hint);
    }

    private static LoginActivity startNext() {
        return Robolectric.buildActivity(LoginActivity.class, LiveServer.nextStarted(LoginActivity.class)).setup().get();
    }

    @Test
    public void seededAccountLogsInOnTheServerAndOpensMain() {
        // a wrong password is refused by the server; the password page shows the app's hint for it
        LoginActivity password = LiveServer.typeLogin(ACCOUNT, "not-the-password");
        assertEquals("Wrong account or password", errorOf(password));
        assertTrue(AccountPrefs.getAppKey2().isEmpty());

        LiveServer.typeAndSubmit(password, live.user(ACCOUNT).password);
        LiveServer.nextStarted(MainActivity.class);
        assertEquals("10001", AccountPrefs.getAccount());
        assertEquals(live.user(ACCOUNT).key2, AccountPrefs.getAppKey2());
        assertEquals(live.user(ACCOUNT).nimToken, AccountPrefs.getNimToken());
        assertTrue(password.isFinishing());
    }

    @Test
    public void accountsTheServerRefusesStayOnTheAccountPage() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity account = startNext();
        // blank input is refused before anything is sent
        LiveServer.typeAndSubmit(account, "   ");
        assertEquals(app.getString(R.string.login_error_email_format), text(account, R.id.login_txt_error_hint));

        live.user("zhao@corp.example").state = 2; // removed from the company
        String[] accounts = {"no account", "nobody@corp.example", "zhao@corp.example"};
        int[] errors = {R.string.login_error_email_format, R.string.login_error_no_account,
                R.string.login_error_deleted};
        for (int i = 0; i < accounts.length; i++) {
            ((TextView) account.findViewById(R.id.login_txt_error_hint)).setText("");
            LiveServer.typeAndSubmit(account, accounts[i]);
            assertEquals(app.getString(errors[i]), errorOf(account));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void findPasswordSendsMailCodeThenTheNewPasswordLogsIn() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LiveServer.typeAndSubmit(startNext(), ACCOUNT);
        LoginActivity password = startNext();
        password.findViewById(R.id.login_txt_bottom_left).performClick();

        LoginActivity find = startNext();
        assertEquals(4, find.getIntent().getIntExtra("type", -1));
        find.findViewById(R.id.login_btn_next).performClick();
        AccountHandler mailbox = live.server.part(AccountHandler.class);
        LiveServer.await(() -> mailbox.code(ACCOUNT, 1) != null);
        LiveServer.await(() -> text(find, R.id.login_txt_hint2).equals(ACCOUNT));
        // the code step says where the code went, asks for the code and links its resend words
        assertEquals("A code was sent to", text(find, R.id.login_txt_hint1));
        assertEquals("Code from the email", ((TextView) find.findViewById(R.id.login_ed_account)).getHint().toString());
        assertEquals("Resend", linkText(find.findViewById(R.id.login_txt_bottom_left)));

        // a wrong code is refused with the app's hint; the code the server sent leads on
        LiveServer.typeAndSubmit(find, "000000");
        assertEquals("Wrong or expired code", errorOf(find));
        LiveServer.typeAndSubmit(find, mailbox.code(ACCOUNT, 1));

        LoginActivity reset = startNext();
        assertEquals(3, reset.getIntent().getIntExtra("type", -1));
        // 8 to 16 characters: a shorter one is refused before anything is sent
        LiveServer.typeAndSubmit(reset, "short");
        assertEquals(app.getString(R.string.login_error_pw_format), text(reset, R.id.login_txt_error_hint));

        LiveServer.typeAndSubmit(reset, "new-pass-123");
        LiveServer.await(reset::isFinishing);
        assertTrue(find.isFinishing());
        assertEquals("new-pass-123", live.user(ACCOUNT).password);

        LiveServer.typeAndSubmit(password, "new-pass-123");
        LiveServer.nextStarted(MainActivity.class);
    }

    /** Taps the link (the first clickable part) of the text view, as a tap on it does. */
    private static void tapLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** The words the view's link (its first clickable part) covers. */
    private static String linkText(TextView view) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        return text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
    }

    @Test
    public void invitedAccountSignsInWithACodeAndSetsItsPassword() throws Exception {
        String invited = "sun@corp.example";
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LiveServer.typeAndSubmit(startNext(), invited);
        // not active yet: the code page, whose resend link has the server send the activation code
        LoginActivity code = startNext();
        assertEquals(2, code.getIntent().getIntExtra("type", -1));
        assertEquals("Resend", linkText(code.findViewById(R.id.login_txt_bottom_left)));
        tapLink(code.findViewById(R.id.login_txt_bottom_left));
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        AccountHandler mailbox = live.server.part(AccountHandler.class);
        LiveServer.await(() -> mailbox.code(invited, 0) != null);
        LiveServer.typeAndSubmit(code, mailbox.code(invited, 0));

        // the name and a password activate the account once the terms (the server's page) are agreed to
        SetUserInfoActivity info = Robolectric.buildActivity(SetUserInfoActivity.class,
                LiveServer.nextStarted(SetUserInfoActivity.class)).setup().get();
        assertEquals("the terms", linkText(info.findViewById(R.id.read_protocol)));
        tapLink(info.findViewById(R.id.read_protocol));
        assertTrue(page("/pages/m/protocol.html").contains("<p>Terms of use</p>"));
        // the page's title, and each field says what goes in it
        assertEquals(info.getString(R.string.set_userinfo_title), info.getSupportActionBar().getTitle().toString());
        EditText name = info.findViewById(R.id.name).findViewById(R.id.mi_input);
        EditText password = info.findViewById(R.id.password).findViewById(R.id.mi_input);
        LiveServer.assertOnScreen(name);
        LiveServer.assertOnScreen(password);
        assertEquals(info.getString(R.string.auto_gen_stringid205), name.getHint().toString());
        assertEquals(info.getString(R.string.settings_modifypw_hint1), password.getHint().toString());
        password.setText("sun-pass-2024");
        ((CheckBox) info.findViewById(R.id.read_protocol)).setChecked(true);
        LiveServer.tap(info.findViewById(R.id.submit));
        LiveServer.nextStarted(MainActivity.class);
        assertEquals(1, live.user(invited).state);
        assertEquals("sun-pass-2024", live.user(invited).password);
        assertEquals("10005", AccountPrefs.getAccount());
    }

    @Test
    public void loginPageHelpAndABusinessAccountsFindPasswordAreTheServersPages() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity account = startNext();
        tapLink(account.findViewById(R.id.login_txt_bottom_left));
        page("/pages/m/guide.html");

        // a business account's forgotten password is found on its company's page
        LiveServer.typeAndSubmit(account, "chen@corp.example");
        LoginActivity password = startNext();
        password.findViewById(R.id.login_txt_bottom_left).performClick();
        assertTrue(page("/pages/m/findPass.html?account=chen@corp.example").contains("chen@corp.example"));
    }

    @Test
    public void aNewInstallsLoginPageShowsTheAgreementWhosePrivacyLinkIsTheServersPage() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        startNext();
        AgreementDialog agreement = LiveServer.agreement();
        TextView content = agreement.findViewById(R.id.content_text);
        Spanned text = (Spanned) content.getText();
        String privacy = app.getString(R.string.auto_gen_stringid113);
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (privacy.contentEquals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)))) {
                link.onClick(content);
            }
        }
        assertTrue(page("/pages/privacy.html").contains("<h1>Privacy policy</h1>"));

        // accepted once, it is gone and the next login page does not ask again
        agreement.findViewById(R.id.easy_dialog_positive_btn).performClick();
        assertFalse(agreement.isShowing());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        startNext();
        assertNull(LiveServer.agreement());
    }

    /** The web page the app opened: at the path on the server, which serves it; its text. */
    private String page(String path) throws Exception {
        YXWebViewFragment.Option option = (YXWebViewFragment.Option) LiveServer.nextStarted(CommonWebView.class)
                .getSerializableExtra(YXWebViewFragment.EXTRA_PARAM);
        assertEquals(live.server.baseUrl() + path, option.url);
        HttpURLConnection page = (HttpURLConnection) new URL(option.url).openConnection();
        assertEquals(200, page.getResponseCode());
        return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
