package im.yixin.b.qiye.module.login.activity;

import static im.yixin.b.qiye.network.http.RecordedRequests.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.b.qiye.network.http.req.ValidUserReqInfo;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

/**
 * Foreign phone login: reached from the account login's title, the region comes from the country list, and a
 * new user's phone number leads to the SMS activation code step.
 */
@RunWith(RobolectricTestRunner.class)
public class ForeignPhoneLoginActivityTest {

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

    @Test
    public void pickedRegionAndNumberLeadToSmsCode() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        login.getSupportActionBar().getCustomView().performClick();
        Intent foreignIntent = shadowOf(app).getNextStartedActivity();
        ForeignPhoneLoginActivity foreign = Robolectric.buildActivity(ForeignPhoneLoginActivity.class,
                foreignIntent).setup().get();
        // no number yet: the device's region is preset
        assertEquals("+" + CountryCodes.defaultDialCode,
                ((TextView) foreign.findViewById(R.id.modify_mobile_txt_code)).getText().toString());

        foreign.findViewById(R.id.modify_mobile_txt_country).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(foreign).getNextStartedActivityForResult();
        assertEquals(222, pick.requestCode);
        CountrysAndRegionsActivity countries = Robolectric.buildActivity(CountrysAndRegionsActivity.class,
                pick.intent).setup().get();
        ListView list = countries.findViewById(R.id.countrys_list_view);
        int gb = CountryCodes.getCountries().indexOf(CountryCodes.findCountyByDialCode("44"));
        list.performItemClick(null, gb, gb);
        assertTrue(countries.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        shadowOf(foreign).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+44", ((TextView) foreign.findViewById(R.id.modify_mobile_txt_code)).getText().toString());

        ((EditText) foreign.findViewById(R.id.modify_mobile_pf_ed_mobile_1)).setText("7700900123");
        foreign.findViewById(R.id.login_btn_next).performClick();
        FNHttpsTrans valid = requests.last(2002);
        assertEquals("44-7700900123", ((ValidUserReqInfo) valid.getReqData()).getAccount());

        ValidUserResInfo user = new ValidUserResInfo();
        user.setIsValid(1);
        user.setIsKolibri(1);
        user.setState(0);
        user.setThirdParty(1);
        user.setAccountType(2);
        user.setAccount("44-7700900123");
        reply(valid, user);

        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(GetSmsAuthCodeActivity.class.getName(), sms.getComponent().getClassName());
        GetSmsAuthCodeActivity.AuthCodeData data =
                (GetSmsAuthCodeActivity.AuthCodeData) sms.getSerializableExtra("extra_data");
        assertEquals("44-7700900123", data.account);
        assertEquals(0, data.type);
    }
}
