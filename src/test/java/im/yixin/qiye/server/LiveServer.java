package im.yixin.qiye.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.qiye.R;

/**
 * Test helper: the app's server stand-in started in this JVM on a free loopback port, and the app pointed at it
 * by the qiye.server setting, so requests take the app's real path. login() goes through the login screens the
 * way a user does.
 */
public final class LiveServer {

    public final QiyeServer server;

    public LiveServer() {
        try {
            server = QiyeServer.start(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("qiye.server", server.baseUrl());
    }

    public void stop() {
        server.stop();
        System.clearProperty("qiye.server");
    }

    /** The seeded user with this account. */
    public ServerState.User user(String account) {
        return server.state.userByName(account);
    }

    /** Waits (idling the main looper) until cond holds, or fails after ten seconds. */
    public static void await(BooleanSupplier cond) {
        assertTrue("timed out", HeldRequests.idleUntil(cond, 10_000));
    }

    /** The next activity the app starts, waited for; fails unless it is of the given class. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Types into the login page's field and presses its button. */
    public static void typeAndSubmit(Activity page, String text) {
        ((EditText) page.findViewById(R.id.login_ed_account)).setText(text);
        page.findViewById(R.id.login_btn_next).performClick();
    }

    /** From the launch screen through the account and password pages; returns the password page. */
    public static LoginActivity typeLogin(String account, String password) {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity accountPage = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        typeAndSubmit(accountPage, account);
        LoginActivity passwordPage = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        typeAndSubmit(passwordPage, password);
        return passwordPage;
    }

    /** Logs the seeded account in from the login screens; returns the main screen's intent. */
    public Intent login(String account) {
        typeLogin(account, user(account).password);
        return nextStarted(MainActivity.class);
    }
}
