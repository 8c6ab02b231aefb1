package im.yixin.b.qiye.module.work.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.importantnotice.Notice;
import im.yixin.b.qiye.module.work.importantnotice.NoticeCache;
import im.yixin.b.qiye.module.work.model.AppGroupItem;
import im.yixin.b.qiye.module.work.model.AppGroupList;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.module.work.model.CompanyItem;
import im.yixin.b.qiye.network.http.res.GetAppListResInfo;
import im.yixin.b.qiye.network.http.res.GetImportantNoticeResInfo;
import im.yixin.b.qiye.network.http.trans.GetAppListTrans;
import im.yixin.b.qiye.network.http.trans.GetImportantNoticeTrans;
import im.yixin.b.qiye.network.http.trans.GetUserAppGroupTrans;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WorkPanelFragmentTest {

    private HeldRequests requests;
    private MainActivity main;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AccountPrefs.setNimToken("nim-token");
        AccountPrefs.setAppKey2("key2");
        AccountPrefs.setCompanyId("c1");
        AppState.loadSettings();
        // What the login does next: open the account's own database.
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        requests = new HeldRequests();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HeldRequests.idle(50);
    }

    @After
    public void tearDown() {
        requests.close();
    }

    private static AppItem app(String id, String name, String url) {
        AppItem item = new AppItem();
        item.setAppId(id);
        item.setAppName(name);
        item.setUrl(url);
        item.setVisible(1);
        item.setSortNum("1");
        return item;
    }

    private static Notice notice(long id, String by, long time) {
        Notice n = new Notice();
        n.setId(id);
        n.setCreateName(by);
        n.setCreator("u" + id);
        n.setCreateTime(time);
        n.setUrl("https://apps.workapp.example/notice/" + id);
        return n;
    }

    @Test
    public void workTabShowsTheCompanysAppsAndOpensOneAsAWebApp() {
        // The login sync's command 410 fetches the app list.
        LoginHelper.dispatchCommands(Collections.singleton(410));
        GetAppListTrans appsTrans = requests.last(GetAppListTrans.class);
        assertNotNull(appsTrans);

        CompanyItem company = new CompanyItem();
        company.setCompanyId("c1");
        company.setAppList(new ArrayList<>(Arrays.asList(
                app("leave", "Leave", "https://apps.workapp.example/leave"),
                app("bossnotice", "Notices", "https://apps.workapp.example/notices"))));
        GetAppListResInfo apps = new GetAppListResInfo();
        apps.setCompanys(Collections.singletonList(company));
        HeldRequests.reply(appsTrans, 200, apps);

        AppGroupItem common = new AppGroupItem();
        common.setAppId("leave");
        common.setGroupType(AppGroupItem.GROUP_TYPE_COMMON);
        AppGroupList groups = new AppGroupList();
        groups.setList(Collections.singletonList(common));
        HeldRequests.reply(requests.last(GetUserAppGroupTrans.class), 200, groups);

        ((ViewPager) main.findViewById(R.id.main_tab_pager)).setCurrentItem(MainTab.WORK.tabIndex);
        HeldRequests.idle(100);

        RecyclerView commonList = main.findViewById(R.id.common_app_list);
        assertEquals(View.VISIBLE, commonList.getVisibility());
        commonList.measure(0, 0);
        commonList.layout(0, 0, 1080, 1920);
        assertEquals(1, commonList.getAdapter().getItemCount());
        View leave = commonList.getLayoutManager().findViewByPosition(0);
        assertEquals("Leave", ((TextView) leave.findViewById(R.id.app_name)).getText().toString());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.my_app_list)).getAdapter().getItemCount());

        leave.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), opened.getComponent().getClassName());
        YXWebViewFragment.Option option = (YXWebViewFragment.Option) opened.getSerializableExtra(YXWebViewFragment.EXTRA_PARAM);
        assertTrue(option.url, option.url.startsWith("https://apps.workapp.example/leave"));
        assertEquals("leave", option.appid);

        // The notices app being there, the important notices are fetched and counted.
        GetImportantNoticeTrans noticeTrans = requests.last(GetImportantNoticeTrans.class);
        assertNotNull(noticeTrans);
        GetImportantNoticeResInfo notices = new GetImportantNoticeResInfo();
        notices.setList(Arrays.asList(notice(1, "Ann", 100), notice(2, "Bob", 300)));
        HeldRequests.reply(noticeTrans, 200, notices);
        assertEquals(2, NoticeCache.getCount());
        assertTrue(NoticeCache.getCteators().contains("Bob"));
    }
}
