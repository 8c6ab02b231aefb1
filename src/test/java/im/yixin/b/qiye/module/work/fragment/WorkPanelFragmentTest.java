package im.yixin.b.qiye.module.work.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.AppHelper;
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

    @Test
    public void workTabShowsTheCompanysAppsAndOpensOneAsAWebApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        // the login sync fetches the app list (410) and then the user's app groups (464)
        LiveServer.await(() -> !AppHelper.getCommonAppList().isEmpty());

        ((ViewPager) main.findViewById(R.id.main_tab_pager)).setCurrentItem(MainTab.WORK.tabIndex);
        LiveServer.await(() -> ((RecyclerView) main.findViewById(R.id.common_app_list)).getAdapter() != null);
        RecyclerView commonList = main.findViewById(R.id.common_app_list);
        assertEquals(View.VISIBLE, commonList.getVisibility());
        commonList.measure(0, 0);
        commonList.layout(0, 0, 1080, 1920);
        assertEquals(1, commonList.getAdapter().getItemCount());
        View leave = commonList.getLayoutManager().findViewByPosition(0);
        assertEquals("Leave", ((TextView) leave.findViewById(R.id.app_name)).getText().toString());
        // the other apps: Expenses, and the native Attendance, Team Disk, My Storage, Team Feeds, Tele-meetings; Notices
        assertEquals(7, ((RecyclerView) main.findViewById(R.id.my_app_list)).getAdapter().getItemCount());

        leave.performClick();
        Intent opened = LiveServer.nextStarted(CommonWebView.class);
        YXWebViewFragment.Option option = (YXWebViewFragment.Option) opened.getSerializableExtra(YXWebViewFragment.EXTRA_PARAM);
        assertTrue(option.url, option.url.startsWith(live.server.baseUrl() + "/webapp/leave"));
        assertEquals("leave", option.appid);
    }
}
