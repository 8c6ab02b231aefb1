package im.yixin.b.qiye.module.work.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.activity.AppManagerActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkPanelFragmentTest {

    private LiveServer live;

    @Before
    public void setUp() {
        live = new LiveServer();
    }

    @After
    public void tearDown() {
        live.stop();
    }

    /** Taps the move mark of each app in from, the last first, as a finger does where the page shows it. */
    private static void moveEachApp(RecyclerView from, RecyclerView to) {
        int total = from.getAdapter().getItemCount() + to.getAdapter().getItemCount();
        for (int left = from.getAdapter().getItemCount(); left > 0; left--) {
            View mark = from.getLayoutManager().findViewByPosition(left - 1).findViewById(R.id.action_icon);
            mark.requestRectangleOnScreen(new Rect(0, 0, mark.getWidth(), mark.getHeight()), true);
            LiveServer.tap(mark);
            assertEquals(left - 1, from.getAdapter().getItemCount());
        }
        assertEquals(total, to.getAdapter().getItemCount());
    }

    @Test
    public void workTabShowsTheCompanysAppsAndOpensOneAsAWebApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        // the login sync fetches the app list (410) and then the user's app groups (464)
        LiveServer.await(() -> !AppHelper.getCommonAppList().isEmpty());

        ((ViewPager) main.findViewById(R.id.main_tab_pager)).setCurrentItem(MainTab.WORK.tabIndex, false);
        LiveServer.await(() -> ((RecyclerView) main.findViewById(R.id.common_app_list)).getAdapter() != null);
        // the first visit lays the panel's tip over it; its Close takes it away
        View close = main.findViewById(R.id.close_btn);
        assertTrue(LiveServer.shows(main.getWindow().getDecorView(), main.getString(R.string.work_panel_tutorial_tips)));
        LiveServer.tap(close);
        assertEquals(null, main.findViewById(R.id.close_btn));

        RecyclerView commonList = main.findViewById(R.id.common_app_list);
        assertEquals(View.VISIBLE, commonList.getVisibility());
        assertEquals(1, commonList.getAdapter().getItemCount());
        View leave = commonList.getLayoutManager().findViewByPosition(0);
        assertEquals("Leave", ((TextView) leave.findViewById(R.id.app_name)).getText().toString());
        // the other apps: Expenses, and the native Attendance, Team Disk, My Storage, Team Feeds, Tele-meetings; Notices
        assertEquals(7, ((RecyclerView) main.findViewById(R.id.my_app_list)).getAdapter().getItemCount());

        // Manage apps opens the page that sorts them: its title, Cancel and Save, both lists and the drag tip show
        LiveServer.tap(main.findViewById(R.id.manager_btn));
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class,
                LiveServer.nextStarted(AppManagerActivity.class)).setup().get();
        assertEquals(main.getString(R.string.work_panel_manager), manager.getSupportActionBar().getTitle().toString());
        for (int id : new int[] {R.id.cancel_btn, R.id.save_btn, R.id.drag_tips_text, R.id.common_app_list, R.id.my_app_list}) {
            LiveServer.assertOnScreen(manager.findViewById(id));
        }
        // a tap on an app's mark moves it to the other list, each app scrolled to where it stands on the page:
        // all of My apps (the last first) up into Frequent apps, then all of them back
        RecyclerView managerCommon = manager.findViewById(R.id.common_app_list);
        RecyclerView managerMine = manager.findViewById(R.id.my_app_list);
        moveEachApp(managerMine, managerCommon);
        moveEachApp(managerCommon, managerMine);
        LiveServer.tap(manager.findViewById(R.id.cancel_btn));
        assertTrue(manager.isFinishing());

        LiveServer.tap(leave);
        Intent opened = LiveServer.nextStarted(CommonWebView.class);
        YXWebViewFragment.Option option = (YXWebViewFragment.Option) opened.getSerializableExtra(YXWebViewFragment.EXTRA_PARAM);
        assertTrue(option.url, option.url.startsWith(live.server.baseUrl() + "/webapp/leave"));
        assertEquals("leave", option.appid);
    }
}
