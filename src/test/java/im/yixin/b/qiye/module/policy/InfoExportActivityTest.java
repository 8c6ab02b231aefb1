/*
 * Robolectric tests of the screen that requests an export of the user's info to an email address.
 * open builds the activity, drains the looper and keeps the email box, submit button and error
 * label that both tests drive. One test runs against a live test server: it waits for the login
 * sync to store the bound address, then checks that the page prefills it and that a submit moves
 * the pager to its result page. The other runs with no active network, so the same submit ends in
 * the app's offline result, and it also checks the input's validation.
 */
package im.yixin.b.qiye.module.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class InfoExportActivityTest {

    /**
     * Set by open; each test calls open once before it touches any of these views.
     */
    private InfoExportActivity activity;
    private EditText email;
    private Button submit;
    private TextView error;

    private void open() {
        activity = Robolectric.buildActivity(InfoExportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        email = activity.findViewById(R.id.export_email_input_text);
        submit = activity.findViewById(R.id.export_submit_btn);
        error = activity.findViewById(R.id.input_error_text);
    }

    @Test
    public void acceptedExportShowsTheResultPageWithTheEmail() {
        // Stopped in finally so a failed assert does not leave the server running into the next
        // test.
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            // the login sync's own info: the bound address, which the page offers
            String address = live.user("lee@corp.example").email;
            // The page reads the address when it is created, so open must wait until the sync has
            // marked the email bound and the contacts cache holds it for the current account;
            // opened earlier, the field would be empty.
            LiveServer.await(() -> AccountPrefs.isEmailBind()
                    && address.equals(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount())));
            open();
            assertEquals(address, email.getText().toString());
            assertTrue(submit.isEnabled());
            LiveServer.tap(submit);
            ViewPager2 pager = activity.findViewById(R.id.main_view_pager);
            // Page 1 of the pager is the result page; the wait covers the request's round trip to
            // the server.
            LiveServer.await(() -> pager.getCurrentItem() == 1);
            TextView shown = activity.findViewById(R.id.export_page_email_text);
            assertEquals(address, shown.getText().toString());
        } finally {
            live.stop();
        }
    }

    @Test
    public void badEmailIsRefusedAndAFailedRequestCanBeRetried() {
        // Only the account preference is set here; nothing logs in.
        AccountPrefs.setAccount("1001");
        // no server here: requests end as the app's offline result
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        // With the box empty the button starts disabled.
        assertFalse(submit.isEnabled());
        // the empty field says what goes in it
        LiveServer.assertOnScreen(email);
        assertEquals(activity.getString(R.string.export_email_hint), email.getHint().toString());
        // A malformed address is refused when tapped, with the format error shown under the box.
        email.setText("not-an-email");
        LiveServer.tap(submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.email_format_error), error.getText().toString());

        email.setText("me@corp.example");
        // Changing the text clears the error at once, before any further tap.
        assertEquals("", error.getText().toString());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The offline failure shows exactly one toast, re-enables the button for a retry and
        // leaves the pager on its input page.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(submit.isEnabled());
        ViewPager2 pager = activity.findViewById(R.id.main_view_pager);
        assertEquals(0, pager.getCurrentItem());
    }
}
