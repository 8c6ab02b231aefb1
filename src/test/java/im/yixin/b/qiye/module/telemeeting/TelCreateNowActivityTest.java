/*
 * Runs the call-now tele-meeting flow under Robolectric against a LiveServer that setUp logs in
 * and gives the caller's own contact card. callNow opens the create screen with one invitee and
 * waits for its waiting fragment. From there, tests follow the server's pushes to the running
 * meeting screen, its mute and end controls, the float window left behind on back, and a call
 * nobody answers. Other tests fetch the charge, help and terms pages the server serves, and check
 * the float-window permission path: it keeps the account, and an ignored overlay op shows the
 * not-allowed dialog.
 */
package im.yixin.b.qiye.module.telemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.fragment.TelNowWaitFragment;
import im.yixin.b.qiye.module.telemeeting.service.FloatViewService;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.module.telemeeting.widget.FloatView;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TelCreateNowActivityTest {

    private LiveServer live;

    @Before
    public void setUp() {
        live = new LiveServer();
        // The login comes before the contact card is added, so each test starts logged in with the
        // card already cached.
        live.login("lee@corp.example");
        // the caller's own card, as the contacts sync keeps it
        Contact me = new Contact();
        // The user id and the contact id are both 10001.
        me.setUserId("10001");
        me.setContactId("10001");
        me.setName("Lee Ming");
        me.setBindMobile("13800000001");
        ContactsDataCache.getInstance().addOrUpdateContact(me);
    }

    @After
    public void tearDown() {
        live.stop();
    }

    /** Calls a meeting now with Wang from the create screen; returns the screen, waiting for the system call. */
    private static TelCreateNowActivity callNow(String theme) {
        // The single invitee, with uid 10002.
        TelContact bob = new TelContact();
        bob.setUid(10002);
        bob.setName("Wang Fang");
        bob.setPhone("13800000002");
        // A plain Activity acts as the launcher so the intent that start builds can be read off
        // its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TelCreateNowActivity.start(from, new ArrayList<>(Arrays.asList(bob)), 0, null, null, 1);
        Intent open = shadowOf(from).getNextStartedActivity();
        TelCreateNowActivity screen = Robolectric.buildActivity(TelCreateNowActivity.class, open).setup().get();

        ((EditText) screen.findViewById(R.id.tel_now_theme)).setText(theme);
        LiveServer.tap(screen.findViewById(R.id.tel_create));
        // The waiting fragment is added under its simple class name as its tag; the wait ends once
        // it exists.
        LiveServer.await(() -> screen.getSupportFragmentManager().findFragmentByTag(TelNowWaitFragment.class.getSimpleName()) != null);
        return screen;
    }

    @Test
    public void aMeetingCalledNowOpensTheRunningMeetingOnceTheSystemCallStartsAndEndsThere() {
        TelCreateNowActivity screen = callNow("Outage call");
        // Reads the screen's private create response by reflection; its now id is compared with
        // the meeting intent's extra below.
        TelCreateNowResInfo created = ReflectionHelpers.getField(screen, "telCreateNowResInfo");
        assertEquals("Outage call", created.getTheme());

        // the server (the telephone system) connects the caller and pushes that the call has started (7026)
        LiveServer.await(screen::isFinishing);
        // Once the create screen is finishing, its next started activity is the running meeting,
        // carrying the now id and the theme as extras.
        Intent now = shadowOf(screen).getNextStartedActivity();
        assertEquals(TelNowActivity.class.getName(), now.getComponent().getClassName());
        // getLongExtra defaults to 0, so a missing extra fails unless the now id is itself 0.
        assertEquals(created.getNowId(), now.getLongExtra(TelNowActivity.ARG_NOWID, 0));
        assertEquals("Outage call", now.getStringExtra(TelNowActivity.ARG_THEME));

        // the running meeting shows its theme; ending it (confirmed) closes it and ends it on the server
        TelNowActivity meeting = Robolectric.buildActivity(TelNowActivity.class, now).setup().get();
        // Searches from the root view, so the theme may be anywhere in the window.
        LiveServer.await(() -> LiveServer.shows(meeting.findViewById(R.id.tel_now_theme).getRootView(), "Outage call"));
        // its own bar (no app bar over it): Close; the grid names each member in a cell of its own
        assertNull(meeting.getSupportActionBar());
        LiveServer.assertOnScreen(meeting.findViewById(R.id.tel_now_close));
        View grid = meeting.findViewById(R.id.tel_member_gridview);
        LiveServer.await(() -> LiveServer.shows(grid, "Wang Fang"));
        LiveServer.assertOnScreen(LiveServer.findByText(grid, "Wang Fang"));
        // Mute all turns at once (the server's push 7028), and Unmute turns it back
        TextView muteAll = meeting.findViewById(R.id.tel_now_silent_all);
        // Two taps: the first should turn the label into the cancel-silence text, and the second
        // back into the mute text. Each tap waits for its label before the next.
        for (int label : new int[]{R.string.tel_cancel_silence, R.string.tel_do_silence}) {
            LiveServer.tap(muteAll);
            LiveServer.await(() -> muteAll.isShown() && muteAll.getText().toString().equals(meeting.getString(label)));
        }
        LiveServer.tap(meeting.findViewById(R.id.tel_now_end));
        TextView end = ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn);
        // The confirm button must read "End" before it is tapped.
        assertEquals("End", end.getText().toString());
        LiveServer.tap(end);
        LiveServer.await(meeting::isFinishing);
        // The config is requested again so hasNowRunning reflects the server after the end. The
        // wait covers a loaded config with no meeting running.
        TelConfigManager.getInstance().reqMyConfig();
        LiveServer.await(() -> TelConfigManager.getInstance().getTelMyResInfo() != null
                && !TelConfigManager.getInstance().hasNowRunning());
    }

    /** The page the web screen that opened next shows: served (200) by the server. */
    private static String servedPage() throws Exception {
        // The next started web screen's EXTRA_PARAM option holds the page url.
        Intent web = LiveServer.nextStarted(CommonWebView.class);
        URL url = new URL(((YXWebViewFragment.Option) web.getSerializableExtra(CommonWebView.EXTRA_PARAM)).url);
        // Opens a real HTTP connection to that url. A status other than 200 fails, and the body is
        // read whole as UTF-8.
        HttpURLConnection page = (HttpURLConnection) url.openConnection();
        assertEquals(200, page.getResponseCode());
        return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void remainingCallTimeHelpAndTheBookingTermsOpenTheServersPages() throws Exception {
        TelMainActivity main = Robolectric.buildActivity(TelMainActivity.class).setup().get();
        // The wait holds until the charge url is set and points at this test's server, so the taps
        // below open pages that it serves.
        LiveServer.await(() -> TelConfigManager.getInstance().getChargeUrl() != null
                && TelConfigManager.getInstance().getChargeUrl().startsWith(live.server.baseUrl()));
        LiveServer.tap(main.findViewById(R.id.tel_remaining_time));
        String html = servedPage();
        assertTrue(html, html.contains("<h1>" + main.getString(R.string.tel_remaining_time) + "</h1>"));
        // The charge page must name the caller and 600 minutes.
        assertTrue(html, html.contains("Lee Ming has 600 minutes"));
        LiveServer.tap(main.findViewById(R.id.tel_help));
        html = servedPage();
        assertTrue(html, html.contains("<h1>" + main.getString(R.string.tel_help) + "</h1>"));

        TelOrderActivity order = Robolectric.buildActivity(TelOrderActivity.class).setup().get();
        LiveServer.tap(order.findViewById(R.id.tel_protocol));
        html = servedPage();
        assertTrue(html, html.contains("<h1>" + order.getString(R.string.tel_terms) + "</h1>"));
    }

    @Test
    public void aCallNobodyAnswersEndsTheNextCanStartAndOnlyItsPartiesListIt() {
        // no phone answers here: the call ends once it has rung (one second in this test)
        live.server.state.seed.put("telemeeting", new JSONObject(Map.of("ringSeconds", 1)));
        TelCreateNowActivity screen = callNow("Outage call");
        TelConfigManager.getInstance().reqMyConfig();
        // While the call rings, the config reports a meeting running.
        LiveServer.await(() -> TelConfigManager.getInstance().hasNowRunning());

        // the end's push (7025, over the IM channel) closes the waiting screen; no meeting runs any more
        LiveServer.await(screen::isFinishing);
        TelConfigManager.getInstance().reqMyConfig();
        // After the end, the config must report no meeting running.
        LiveServer.await(() -> !TelConfigManager.getInstance().hasNowRunning());

        // Meet now lists the call for its caller; a colleague who never called sees the first-use layer
        TelMainActivity mine = Robolectric.buildActivity(TelMainActivity.class).setup().get();
        LiveServer.await(() -> LiveServer.shows(mine.findViewById(R.id.tel_now_list), "Outage call"));
        // Logs in as another account, which never called.
        live.switchTo("zhao@corp.example");
        TelMainActivity theirs = Robolectric.buildActivity(TelMainActivity.class).setup().get();
        LiveServer.await(() -> theirs.findViewById(R.id.tel_first_layer).isShown());
        // The other account's list does not show the call.
        assertFalse(LiveServer.shows(theirs.findViewById(R.id.tel_now_list), "Outage call"));
    }

    @Test
    public void leavingTheRunningMeetingWithBackShowsItsFloatWindow() {
        // the main screen behind, the app allowed to draw over other apps, its float service bound as the system does
        Application app = RuntimeEnvironment.getApplication();
        // The main screen is built first so it is behind the meeting.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Overlays are allowed for this test.
        ShadowSettings.setCanDrawOverlays(true);
        // Binding FloatViewService hands back the binder of a service built and created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class),
                Robolectric.buildService(FloatViewService.class).create().get().onBind(new Intent()));
        TelCreateNowActivity screen = callNow("Outage call");
        LiveServer.await(screen::isFinishing);
        TelNowActivity meeting = Robolectric.buildActivity(TelNowActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        LiveServer.await(() -> LiveServer.shows(meeting.findViewById(R.id.tel_member_gridview), "Wang Fang"));
        // Dialogs are counted before back so the test can check that back opens none.
        int dialogs = ShadowDialog.getShownDialogs().size();

        meeting.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meeting.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The float window is added through the window manager; any FloatView among its views
        // passes.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof FloatView));
    }

    /** Opens Meet now with contacts allowed, so that it checks the float-window permission. */
    private static TelMainActivity openMeetNow() {
        // Contacts are granted so that Meet now goes on to check the float-window permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return Robolectric.buildActivity(TelMainActivity.class).setup().get();
    }

    @Test
    public void checkingTheFloatWindowPermissionKeepsTheAccountLoggedIn() {
        String account = AccountPrefs.getAccount();
        // The login in setUp has left a non-empty account.
        assertFalse(account.isEmpty());
        openMeetNow();
        // The account after opening Meet now must equal the one read before.
        assertEquals(account, AccountPrefs.getAccount());
    }

    @Test
    public void overlaysTheSystemIgnoresCountAsNotAllowed() {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Sets the system-alert-window op to ignored for this app's uid and package.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_IGNORED);
        TelMainActivity main = openMeetNow();
        // The expected text is that string formatted with the app name.
        String blocked = main.getString(R.string.auto_gen_stringid333, main.getString(R.string.app_name));
        // the meeting list's loading dialog opens after it
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> LiveServer.shows(d.getWindow().getDecorView(), blocked)));
    }
}
