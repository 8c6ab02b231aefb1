/*
 * Drives the mobile rebinding flow through real screens against a server running inside the test.
 * The path goes from my info's bound mobile row to the mobile settings screen, and from there to
 * the change screen. On the change screen a code is requested, read back from the server's account
 * handler and entered. SyncedDirectory supplies both the logged-in main screen and the live
 * server, and it is built before and stopped after each test. The second test removes the own
 * contact row from the local database and then opens the settings screen directly.
 */
package im.yixin.b.qiye.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.me.activity.MyCardInfoActivityTest;
import im.yixin.qiye.R;
import im.yixin.qiye.server.AccountHandler;
import im.yixin.qiye.server.LiveServer;

/**
 * Binding another mobile: the server sends a code to the new number, and the code entered binds it to the
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyMobileActivityTest {

    /**
     * Account the directory is synced for; live.user looks up the same key at the end to check the
     * mobile the server stored.
     */
    private static final String ACCOUNT = "lee@corp.example";

    private SyncedDirectory directory;
    private LiveServer live;

    @Before
    public void setUp() {
        // The live server is taken from the directory rather than created separately, so the app's
        // requests and the test's checks reach the same server.
        directory = new SyncedDirectory(ACCOUNT);
        live = directory.live;
    }

    @After
    public void tearDown() {
        // Stopping the directory is the only teardown; this test holds no server of its own.
        directory.stop();
    }

    @Test
    public void codeSentToTheNewNumberBindsIt() {
        // my info's bound mobile row, then the mobile settings' change button
        MyCardInfoActivityTest.tapField(MyCardInfoActivityTest.openMyInfo(directory.main), "bindMobile");
        // Each screen is built from the intent the previous one actually started, so every step
        // runs on what the app produced rather than on a hand-made intent.
        BindMobileSettingActivity settings = Robolectric.buildActivity(BindMobileSettingActivity.class,
                LiveServer.nextStarted(BindMobileSettingActivity.class)).setup().get();
        assertTrue(LiveServer.clickText(settings.getWindow().getDecorView(), "Change mobile number"));
        ModifyMobileActivity activity = Robolectric.buildActivity(ModifyMobileActivity.class,
                LiveServer.nextStarted(ModifyMobileActivity.class)).setup().get();
        EditText number = activity.findViewById(R.id.input_phone).findViewById(R.id.mi_input);
        assertEquals(activity.getString(R.string.modify_pf_ed_mobile_hint0), number.getHint().toString());
        assertEquals(activity.getString(R.string.update_mobile_enter_btn), ((TextView) activity.findViewById(R.id.change)).getText().toString());
        number.setText("13900000009");
        // one press of "get code" asks to confirm the number
        assertEquals("Get code ", ((TextView) activity.findViewById(R.id.misc_get_code)).getText().toString());
        activity.findViewById(R.id.misc_get_code).performClick();
        // The confirm dialog's positive button is what sends the request; without this click no
        // code would be recorded and the wait below would not succeed.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        AccountHandler phone = live.server.part(AccountHandler.class);
        // The code is looked up by the prefixed number and the second argument 2, the same keys
        // used again below when the code is typed in.
        LiveServer.await(() -> phone.code("86-13900000009", 2) != null);
        // the voice code link shows once the resend countdown has run out
        TextView voice = activity.findViewById(R.id.resend);
        assertEquals(View.GONE, voice.getVisibility());
        // Advances the main looper's clock by 61 seconds in one step, so the resend countdown ends
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertEquals(activity.getString(R.string.code_by_voice_call), voice.getText().toString());

        ((EditText) activity.findViewById(R.id.misc_input_code)).setText(phone.code("86-13900000009", 2));
        activity.findViewById(R.id.change).performClick();
        LiveServer.await(activity::isFinishing);
        // RESULT_OK with the "phone" extra is what the calling screen receives, and the server's
        // stored mobile shows the binding reached the server, not only the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13900000009", shadowOf(activity).getResultIntent().getStringExtra("phone"));
        assertEquals("13900000009", live.user(ACCOUNT).mobile);
    }

    @Test
    public void mobileSettingsOpenWhileTheOwnCardIsNotStoredYet() {
        // the own card not in the local database yet, as before the login sync stores it
        new AppDbProvider().delete(MatchURI.CONTACT, "userId=?", new String[]{SyncedDirectory.ME});
        BindMobileSettingActivity settings = Robolectric.buildActivity(BindMobileSettingActivity.class).setup().get();
        assertTrue(LiveServer.shows(settings.getWindow().getDecorView(), "Change mobile number"));
        // With no stored card, the remove button stays hidden while the change option is still
        // offered.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_remove_mobile).getVisibility());
    }
}
