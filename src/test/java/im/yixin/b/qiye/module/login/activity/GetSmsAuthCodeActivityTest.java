package im.yixin.b.qiye.module.login.activity;

import static im.yixin.b.qiye.network.http.RecordedRequests.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.b.qiye.network.http.req.CheckSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.req.SendSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

/**
 * The SMS code step of a new phone account: the code is sent to the number, the entered code is checked, and
 * a good code leads on to the user info screen; a refused code stays with its hint.
 */
@RunWith(RobolectricTestRunner.class)
public class GetSmsAuthCodeActivityTest {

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
    public void activationCodeIsSentCheckedAndLeadsToUserInfo() {
        Intent intent = new Intent(app, GetSmsAuthCodeActivity.class)
                .putExtra("extra_data", new GetSmsAuthCodeActivity.AuthCodeData("44-7700900123", 0));
        GetSmsAuthCodeActivity sms = Robolectric.buildActivity(GetSmsAuthCodeActivity.class, intent).setup().get();

        sms.findViewById(R.id.misc_get_code).performClick();
        FNHttpsTrans send = requests.last(2070);
        SendSmsCodeReqInfo sent = (SendSmsCodeReqInfo) send.getReqData();
        assertEquals("7700900123", sent.getMobile());
        assertEquals("44", sent.getCountryCode());
        assertEquals(0, sent.getType());
        reply(send, null);

        ((EditText) sms.findViewById(R.id.misc_input_code)).setText("2468");
        sms.findViewById(R.id.login_btn_next).performClick();
        FNHttpsTrans check = requests.last(2123);
        assertEquals("2468", ((CheckSmsCodeReqInfo) check.getReqData()).getCode());

        // a refused code: the hint shows under the code and the screen stays
        reply(check, 401, null);
        assertTrue(((TextView) sms.findViewById(R.id.misc_hint_code)).getText().length() > 0);
        assertEquals(false, sms.isFinishing());

        reply(check, null);
        assertEquals("2468", LoginSession.getInstance().secret);
        assertEquals(SetUserInfoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sms.isFinishing());
    }
}
