/*
 * Tests the password change screen, whose single field takes the current password and then the new
 * one, each sent with the keyboard's done action. Each test logs in to a fresh live server in open
 * and stops it in close. The helpers read the app's last toast and the hint line above the field,
 * and the hint tells which step the screen is on. The first test ends by logging out and logging
 * in with the new password, showing the server kept it.
 */
package im.yixin.b.qiye.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

/**
 * Changing the password in settings: the old one is checked on the server, then the new one is set there, and the
 * next login needs the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPWActivityTest {

    private static final String ACCOUNT = "lee@corp.example";

    private LiveServer live;
    private ModifyPWActivity activity;
    private EditText input;

    @Before
    public void open() {
        live = new LiveServer();
        live.login(ACCOUNT);
        activity = Robolectric.buildActivity(ModifyPWActivity.class).setup().get();
        input = activity.findViewById(R.id.set_common_ed_pw);
    }

    @After
    public void close() {
        live.stop();
    }

    /**
     * Sets the text, fires the done action as the keyboard would, then drains the main looper so
     * work the action posted has run; server replies may arrive later, which is why callers await
     * them.
     */
    private void enter(String text) {
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's last toast (its own toast view), or null. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry their own layout, so the text is read from its message view;
        // getLatestToast gives null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.m_message)).getText().toString();
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.set_common_txt_des)).getText().toString();
    }

    @Test
    public void oldPasswordIsCheckedThenTheNewOneIsNeededAtTheNextLogin() {
        // The expected refusal text comes from the app's own code-to-message lookup, so it follows
        // any change of wording.
        String refused = FNHttpResCodeUtil.getHint(2024, 302, null);
        enter("not-my-password");
        LiveServer.await(() -> refused.equals(toast()));
        // After a refusal the hint still asks for the current password: the screen has not moved
        // to the next step.
        assertEquals(activity.getString(R.string.settings_modifypw_txt_hint), hint());

        enter(live.user(ACCOUNT).password);
        // The hint changing to the new-password prompt marks that the server accepted the current
        // password.
        LiveServer.await(() -> activity.getString(R.string.login_txt_pw_hint1).equals(hint()));
        // The field is emptied for the new password.
        assertEquals("", input.getText().toString());

        enter("new-pass-4567");
        LiveServer.await(activity::isFinishing);
        // The server's stored password is read back directly.
        assertEquals("new-pass-4567", live.user(ACCOUNT).password);

        Application app = RuntimeEnvironment.getApplication();
        // Clears queued intents so the next started activity read below is the one the logout
        // starts.
        shadowOf(app).clearNextStartedActivities();
        LoginHelper.logout(3);
        Intent login = LiveServer.nextStarted(LoginActivity.class);
        LoginActivity password = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        LiveServer.typeAndSubmit(password, "new-pass-4567");
        LiveServer.nextStarted(MainActivity.class);
    }

    @Test
    public void passwordsOutside8To16CharactersAreNotSent() {
        enter("short");
        // Refused on the device: the toast is checked at once with no wait, for inputs of 5 and 17
        // characters, and the hint stays on the current-password step.
        assertEquals(activity.getString(R.string.login_error_pw_format), toast());
        enter("seventeen-chars-x");
        assertEquals(activity.getString(R.string.login_error_pw_format), toast());
        assertEquals(activity.getString(R.string.settings_modifypw_txt_hint), hint());
    }
}
