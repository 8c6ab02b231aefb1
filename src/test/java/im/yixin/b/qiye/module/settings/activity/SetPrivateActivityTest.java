/*
 * Checks the privacy settings screen against a live local server. Before each test the server user
 * starts with the mobile hidden and logs in, and a matching own contact row with the same bound
 * mobile and visibility 0 is written to the local contact table; after each test the server stops
 * and the login's database state is undone. One test flips the mobile visibility switch and waits
 * until both the server and the contact row hold 1; the other walks every privacy row and the
 * screens it opens.
 */
package im.yixin.b.qiye.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.policy.MyCardInfoExportActivity;
import im.yixin.b.qiye.module.policy.PolicyPermissionActivity;
import im.yixin.b.qiye.module.policy.SystemPermissionManagerActivity;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class SetPrivateActivityTest {

    private LiveServer live;

    @Before
    public void loggedInWithABoundMobile() {
        live = new LiveServer();
        // The server copy starts hidden, matching the local row written below.
        live.user("lee@corp.example").mobileVisible = 0;
        live.login("lee@corp.example");
        // the user's own contact row and bound mobile, as the profile sync stores them
        AppState.setPhone("13800000001");
        // Stored locally so that getContactById with the same id finds it when the switch's result
        // is checked.
        Contact me = new Contact();
        me.setUserId("10001");
        me.setContactId("10001");
        me.setName("Lee Ming");
        me.setBindMobile("13800000001");
        me.setIsMobileVisible(0);
        ContactTableHelper.insertOrUpdate(Collections.singletonList(me));
    }

    @After
    public void logout() {
        live.stop();
        // Undoes the login's database setup so the next test logs in afresh.
        AppDatabaseHelper.getInstance().deInitLogin();
    }

    @Test
    public void mobileVisibilityFollowsTheServersAnswer() {
        SetPrivateActivity activity = Robolectric.buildActivity(SetPrivateActivity.class).setup().get();
        View row = activity.findViewById(R.id.item_update_mobile_visible_1);
        // With a bound mobile stored, the visibility row is shown.
        assertEquals(View.VISIBLE, row.getVisibility());
        SwitchButton toggle = row.findViewById(R.id.setting_item_toggle);

        // switched on: the server keeps it, and so does the contact
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make a tap on the switch.
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs what the tap posted; the server's reply comes later, so the contact row is awaited
        // rather than checked at once.
        shadowOf(Looper.getMainLooper()).idle();
        LiveServer.await(() -> ContactTableHelper.getContactById("10001", true).getIsMobileVisible() == 1);
        // The server's copy changed from 0 to 1 as well.
        assertEquals(1, live.user("lee@corp.example").mobileVisible);
    }

    @Test
    public void privacyRowsOpenTheServersPagesAndThePermissionScreens() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_private).performClick();
        SetPrivateActivity privacy = Robolectric.buildActivity(SetPrivateActivity.class,
                LiveServer.nextStarted(SetPrivateActivity.class)).setup().get();
        View rows = privacy.findViewById(android.R.id.content);
        // the mobile row's title has room beside its switch
        assertTrue(privacy.findViewById(R.id.item_update_mobile_visible_1).findViewById(R.id.item_title).getWidth() > 0);

        // each policy row opens the server's page of its title
        for (int title : new int[]{R.string.privacy_abstract, R.string.policy_title, R.string.third_party_share}) {
            // clickText reports whether a view with that text was found and clicked.
            assertTrue(LiveServer.clickText(rows, privacy.getString(title)));
            Intent web = LiveServer.nextStarted(CommonWebView.class);
            URL url = new URL(((YXWebViewFragment.Option) web.getSerializableExtra(CommonWebView.EXTRA_PARAM)).url);
            HttpURLConnection page = (HttpURLConnection) url.openConnection();
            // Each page is fetched straight from the server, which must answer 200.
            assertEquals(200, page.getResponseCode());
            String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The page's heading must equal the row's title, showing each row opens its own page
            // and not a neighbour's.
            assertTrue(html, html.contains("<h1>" + privacy.getString(title) + "</h1>"));
        }
        // The collected-information row opens the list screen, whose title bar must carry the same
        // words.
        assertTrue(LiveServer.clickText(rows, privacy.getString(R.string.collected_person_info)));
        InfoCollectionListActivity collected = Robolectric.buildActivity(InfoCollectionListActivity.class,
                LiveServer.nextStarted(InfoCollectionListActivity.class)).setup().get();
        // its title bar says what the list is
        assertTrue(LiveServer.shows(collected.findViewById(R.id.titlebar), privacy.getString(R.string.collected_person_info)));

        // permissions and my data: its title and its two rows
        assertTrue(LiveServer.clickText(rows, privacy.getString(R.string.policy_permission_title)));
        PolicyPermissionActivity policy = Robolectric.buildActivity(PolicyPermissionActivity.class,
                LiveServer.nextStarted(PolicyPermissionActivity.class)).setup().get();
        // The permission screen's bar carries the same title as the row that opened it.
        assertEquals(privacy.getString(R.string.policy_permission_title), policy.getSupportActionBar().getTitle());
        // Its system-permissions row opens the system permission list.
        assertTrue(LiveServer.clickText(policy.findViewById(R.id.system_permission_panel), policy.getString(R.string.system_permissions)));
        SystemPermissionManagerActivity system = Robolectric.buildActivity(SystemPermissionManagerActivity.class,
                LiveServer.nextStarted(SystemPermissionManagerActivity.class)).setup().get();
        // its bar and its tip say what the screen lists
        assertEquals(privacy.getString(R.string.system_permissions), system.getSupportActionBar().getTitle());
        assertEquals(privacy.getString(R.string.system_permissions_tips), ((TextView) system.findViewById(R.id.tips_text)).getText().toString());
        // The export row is clicked on the permission screen, which is still in place after the
        // system screen was built; the export screen is only checked for being started.
        assertTrue(LiveServer.clickText(policy.findViewById(R.id.export_myinfo_panel), policy.getString(R.string.export_myinfo)));
        LiveServer.nextStarted(MyCardInfoExportActivity.class);
    }
}
