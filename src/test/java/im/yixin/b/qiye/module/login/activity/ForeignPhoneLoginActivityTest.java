/*
 * One Robolectric test walks the foreign phone login flow against a LiveServer. setUp seeds an
 * invited user whose account and mobile carry a "44-" prefix and whose state is 0, and tearDown
 * stops the server. The test follows the app's own started intents from the welcome screen to
 * login and on to the foreign screen. It then picks a region through CountrysAndRegionsActivity
 * and feeds that result back. Finally it types the number and checks the extras passed to the SMS
 * code step.
 */
package im.yixin.b.qiye.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import java.time.Duration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import im.yixin.b.qiye.module.login.CountryCodes;
import im.yixin.b.qiye.module.login.CountrysAndRegionsActivity;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.server.ServerState;

/**
 * Foreign phone login: reached from the account login's title, the region comes from the country list, and a
 * number the company invited (not active yet) leads, on the server's answer, to the SMS activation code step.
 */
@RunWith(RobolectricTestRunner.class)
public class ForeignPhoneLoginActivityTest {

    private Application app;
    private LiveServer live;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        live = new LiveServer();
        ServerState.User invited = new ServerState.User();
        invited.uid = 10006;
        invited.account = "44-7700900123";
        invited.mobile = "44-7700900123";
        // State 0 leaves the account inactive, and that is what sends this number on to the SMS
        // activation code step.
        invited.state = 0;
        live.server.state.users.add(invited);
    }

    @After
    public void tearDown() {
        live.stop();
    }

    @Test
    public void pickedRegionAndNumberLeadToSmsCode() {
        // Setting up WelcomeActivity starts LoginActivity, whose intent the next line takes from
        // the application's queue.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Clicking the action bar's custom view starts the foreign phone login.
        login.getSupportActionBar().getCustomView().performClick();
        Intent foreignIntent = shadowOf(app).getNextStartedActivity();
        ForeignPhoneLoginActivity foreign = Robolectric.buildActivity(ForeignPhoneLoginActivity.class,
                foreignIntent).setup().get();
        // no number yet: the device's region is preset
        assertEquals("+" + CountryCodes.defaultDialCode,
                ((TextView) foreign.findViewById(R.id.modify_mobile_txt_code)).getText().toString());

        foreign.findViewById(R.id.modify_mobile_txt_country).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(foreign).getNextStartedActivityForResult();
        // The same pick intent is later handed back with the result, so the request code must
        // match what the foreign screen expects.
        assertEquals(222, pick.requestCode);
        CountrysAndRegionsActivity countries = Robolectric.buildActivity(CountrysAndRegionsActivity.class,
                pick.intent).setup().get();
        ListView list = countries.findViewById(R.id.countrys_list_view);
        LiveServer.assertShownOnce(countries.getWindow().getDecorView(), countries.getString(R.string.country_list_title));
        // the list shows its rows beside the letter index; the finger takes the United Kingdom's row
        LiveServer.assertOnScreen(countries.findViewById(R.id.liv_index));
        CountryCodes.CountryCode uk = CountryCodes.findCountyByDialCode("44");
        int gb = CountryCodes.getCountries().indexOf(uk);
        // Scrolls the United Kingdom's row into view, and idling lays it out so that its child
        // view exists.
        list.setSelection(gb);
        shadowOf(Looper.getMainLooper()).idle();
        LiveServer.assertShownOnce(list, uk.localName);
        // its row: the name, and its code beside it at the end, clear of the index
        View row = list.getChildAt(gb - list.getFirstVisiblePosition());
        View name = row.findViewById(R.id.country_name);
        View dial = row.findViewById(R.id.country_code);
        // Only visible rows have child views, so the row is found at its position minus the first
        // visible position; the code must sit right of the name on the same line and end left of
        // the index.
        assertTrue("code not beside the name", name.getRight() <= dial.getLeft() && dial.getTop() < name.getBottom());
        assertTrue("code under the index", row.getLeft() + dial.getRight() <= countries.findViewById(R.id.liv_index).getLeft());
        LiveServer.tap(list.getChildAt(gb - list.getFirstVisiblePosition()));
        // a list takes a row's tap once its pressed look has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        assertTrue(countries.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // Delivers the countries screen's result back to the foreign screen, which then shows +44
        // as its code.
        shadowOf(foreign).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+44", ((TextView) foreign.findViewById(R.id.modify_mobile_txt_code)).getText().toString());

        // Clears the intents started so far, so that nextStarted below finds the SMS step and not
        // an earlier screen.
        shadowOf(app).clearNextStartedActivities();
        ((EditText) foreign.findViewById(R.id.modify_mobile_pf_ed_mobile_1)).setText("7700900123");
        foreign.findViewById(R.id.login_btn_next).performClick();
        Intent sms = LiveServer.nextStarted(GetSmsAuthCodeActivity.class);
        GetSmsAuthCodeActivity.AuthCodeData data =
                (GetSmsAuthCodeActivity.AuthCodeData) sms.getSerializableExtra("extra_data");
        // The account joins the dial code and the typed number with a hyphen, which matches the
        // seeded invited account.
        assertEquals("44-7700900123", data.account);
        assertEquals(0, data.type);
    }
}
