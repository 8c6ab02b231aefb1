package im.yixin.b.qiye.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.qiye.R;
import im.yixin.qiye.server.AccountHandler;
import im.yixin.qiye.server.LiveServer;

/**
 * Binding another mobile: the server sends a code to the new number, and the code entered binds it to the
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyMobileActivityTest {

    private static final String ACCOUNT = "lee@corp.example";

    private LiveServer live;

    @Before
    public void setUp() {
        live = new LiveServer();
        live.login(ACCOUNT);
    }

    @After
    public void tearDown() {
        live.stop();
    }

    @Test
    public void codeSentToTheNewNumberBindsIt() {
        ModifyMobileActivity activity = Robolectric.buildActivity(ModifyMobileActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_phone).findViewById(R.id.mi_input)).setText("13900000009");
        // the first press of "get code" arms it; the second asks to confirm the number
        activity.findViewById(R.id.misc_get_code).performClick();
        activity.findViewById(R.id.misc_get_code).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        AccountHandler phone = live.server.part(AccountHandler.class);
        LiveServer.await(() -> phone.code("86-13900000009", 2) != null);

        ((EditText) activity.findViewById(R.id.misc_input_code)).setText(phone.code("86-13900000009", 2));
        activity.findViewById(R.id.change).performClick();
        LiveServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13900000009", shadowOf(activity).getResultIntent().getStringExtra("phone"));
        assertEquals("13900000009", live.user(ACCOUNT).mobile);
    }
}
