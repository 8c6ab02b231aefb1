/*
 * Opens the main screen with a stored session and an intent extra naming the work tab, then checks
 * the view pager's current page. It then delivers a second intent naming the sessions tab to the
 * same screen and checks the page again. Setup stores the account, IM token and key2, then reloads
 * app settings so the screen starts as logged in. A RecordedRequests instance is created before
 * each test and stopped after it.
 */
package im.yixin.b.qiye.module.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.qiye.R;

/**
 * The main screen's tabs: "APP_SWITCH" picks the tab, both when the screen opens and when it is already open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private RecordedRequests requests;

    @Before
    public void setUp() {
        requests = new RecordedRequests();
        AccountPrefs.setAccount("10001");
        AccountPrefs.setNimToken("nim-token");
        AccountPrefs.setAppKey2("key2");
        // Must follow the three setters so the stored values are read into the app state before
        // the screen starts.
        AppState.loadSettings();
    }

    @After
    public void tearDown() {
        requests.stop();
    }

    @Test
    public void appSwitchExtraSelectsTheTab() {
        Application app = RuntimeEnvironment.getApplication();
        Intent work = new Intent(app, MainActivity.class).putExtra("APP_SWITCH", MainTab.WORK.tabIndex);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, work).setup();
        // Lets posted work on the main looper, including the tab selection, run before the pager
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = controller.get().findViewById(R.id.main_tab_pager);
        assertEquals(MainTab.WORK.tabIndex, pager.getCurrentItem());
        // the work tab built its content once it was shown
        assertNotNull(controller.get().findViewById(R.id.op_banner));

        // newIntent reaches the screen that is already created, which exercises the path for an
        // open screen rather than a fresh start.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("APP_SWITCH", MainTab.SESSIONS.tabIndex));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTab.SESSIONS.tabIndex, pager.getCurrentItem());
    }
}
