package im.yixin.b.qiye.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.qiye.R;
import im.yixin.qiye.server.AccountHandler;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.server.ServerState;

/**
 * The SMS code step of an invited phone account: the server sends a code to the number, a wrong code is refused
 * under the code, the right one leads on to the user info screen, which activates the account and logs it in.
 */
@RunWith(RobolectricTestRunner.class)
public class GetSmsAuthCodeActivityTest {

    /** The seeded invited user's mobile. */
    private static final String PHONE = "13800000005";

    private LiveServer live;

    @Before
    public void setUp() {
        live = new LiveServer();
    }

    @After
    public void tearDown() {
        live.stop();
    }

    @Test
    public void activationCodeFromTheServerLeadsToUserInfoWhichActivatesTheAccount() {
        // the company invited this number; it is not active yet: the login page leads to the SMS code
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LiveServer.typeAndSubmit(Robolectric.buildActivity(LoginActivity.class,
                LiveServer.nextStarted(LoginActivity.class)).setup().get(), PHONE);
        GetSmsAuthCodeActivity sms = Robolectric.buildActivity(GetSmsAuthCodeActivity.class,
                LiveServer.nextStarted(GetSmsAuthCodeActivity.class)).setup().get();
        assertEquals(sms.getString(R.string.login_btn_next), ((TextView) sms.findViewById(R.id.login_btn_next)).getText().toString());
        // its button stands under the heading
        assertTrue("Next above the heading",
                sms.findViewById(R.id.login_btn_next).getTop() > sms.findViewById(R.id.login_txt_title).getTop());

        // its code button sends a text message with the activation code, which the field asks for
        assertEquals("Get activation code ", ((TextView) sms.findViewById(R.id.misc_get_code)).getText().toString());
        assertEquals("Enter the activation code", ((EditText) sms.findViewById(R.id.misc_input_code)).getHint().toString());
        sms.findViewById(R.id.misc_get_code).performClick();
        AccountHandler phone = live.server.part(AccountHandler.class);
        LiveServer.await(() -> phone.code(PHONE, 0) != null);

        // a wrong code: the hint shows under the code and the screen stays
        TextView hint = sms.findViewById(R.id.misc_hint_code);
        EditText code = sms.findViewById(R.id.misc_input_code);
        code.setText("000000");
        // the code typed: its clear button, then Get code, on the field's row after it
        LiveServer.assertOnScreen(sms.findViewById(R.id.misc_btn_clear_code));
        Rect field = new Rect(), clearCode = new Rect(), getCode = new Rect();
        code.getGlobalVisibleRect(field);
        sms.findViewById(R.id.misc_btn_clear_code).getGlobalVisibleRect(clearCode);
        sms.findViewById(R.id.misc_get_code).getGlobalVisibleRect(getCode);
        assertTrue("clear or Get code off the code's row", field.right <= clearCode.left && clearCode.right <= getCode.left
                && field.contains(field.centerX(), clearCode.centerY()) && field.contains(field.centerX(), getCode.centerY()));
        LiveServer.tap(sms.findViewById(R.id.login_btn_next));
        LiveServer.await(() -> hint.getText().length() > 0);
        assertEquals(FNHttpResCodeUtil.getHint(2123, 401, null, ""), hint.getText().toString());
        assertFalse(sms.isFinishing());

        ((EditText) sms.findViewById(R.id.misc_input_code)).setText(phone.code(PHONE, 0));
        LiveServer.tap(sms.findViewById(R.id.login_btn_next));
        SetUserInfoActivity info = Robolectric.buildActivity(SetUserInfoActivity.class,
                LiveServer.nextStarted(SetUserInfoActivity.class)).setup().get();
        assertEquals(phone.code(PHONE, 0), LoginSession.getInstance().secret);
        assertTrue(sms.isFinishing());

        // the name typed, its clear button shows beside the field
        EditText name = info.findViewById(R.id.name).findViewById(R.id.mi_input);
        name.requestFocus();
        name.setText("Ann Lee");
        View clear = info.findViewById(R.id.name).findViewById(R.id.mi_btn_clear);
        LiveServer.assertOnScreen(clear);
        int[] clearAt = new int[2];
        int[] nameAt = new int[2];
        clear.getLocationInWindow(clearAt);
        name.getLocationInWindow(nameAt);
        assertTrue("clear button off the field's line",
                clearAt[1] < nameAt[1] + name.getHeight() && nameAt[1] < clearAt[1] + clear.getHeight());
        ((EditText) info.findViewById(R.id.password).findViewById(R.id.mi_input)).setText("ann-pass-2024");
        ((CheckBox) info.findViewById(R.id.read_protocol)).setChecked(true);
        info.findViewById(R.id.submit).performClick();
        LiveServer.nextStarted(MainActivity.class);
        ServerState.User user = live.user(PHONE);
        assertEquals(1, user.state);
        assertEquals("Ann Lee", user.name);
        assertEquals("ann-pass-2024", user.password);
        assertEquals("10005", AccountPrefs.getAccount());
    }
}
