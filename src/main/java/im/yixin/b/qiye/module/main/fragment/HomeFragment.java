package im.yixin.b.qiye.module.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.viewpager.CustomViewPager;
import im.yixin.b.qiye.common.ui.views.viewpager.PagerSlidingTabStrip;
import im.yixin.b.qiye.module.main.adapter.MainTabPagerAdapter;
import im.yixin.b.qiye.module.main.reminder.ReminderManager;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.qiye.R;

/**
 * The main screen's normal mode: the tab pages (sessions, work, tasks) in a pager under their tab strip,
 * with the sessions' unread count.
 */
public class HomeFragment extends TFragment implements ViewPager.OnPageChangeListener,
        ReminderManager.UnreadNumChangedCallback {

    private PagerSlidingTabStrip tabs;

    private CustomViewPager pager;

    private MainTabPagerAdapter adapter;

    private TextView unreadLabel;

    private int pendingTab = -1;

    public HomeFragment() {
        setContainerId(R.id.container_home);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tabs = findView(R.id.tabs);
        pager = findView(R.id.main_tab_pager);
        unreadLabel = findView(R.id.main_tab_unread);

        adapter = new MainTabPagerAdapter(getChildFragmentManager(), getActivity(), pager);
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);
        final int first = pendingTab >= 0 ? pendingTab : MainTab.SESSIONS.tabIndex;
        pendingTab = -1;
        pager.setCurrentItem(first, false);
        pager.addOnPageChangeListener(this);

        tabs.setViewPager(pager);
        tabs.setOnTabClickListener(adapter);
        tabs.setOnTabDoubleTapListener(adapter);

        ReminderManager.getInstance().registerUnreadNumChangedCallback(this, true);
        onUnreadNumChanged(MainTab.SESSIONS, ReminderManager.getInstance().getUnread(MainTab.SESSIONS));

        // The pages get their views at the pager's first layout: the first tab is told it is current
        // after that.
        pager.post(new Runnable() {
            @Override
            public void run() {
                adapter.selectPage(first);
            }
        });
    }

    @Override
    public void onDestroy() {
        ReminderManager.getInstance().registerUnreadNumChangedCallback(this, false);
        super.onDestroy();
    }

    /**
     * Shows the tab at position; before the pager exists it is shown once it does. afterSwitch,
     * when given, runs after the switch.
     */
    public void setCurrentTab(int position, Runnable afterSwitch) {
        if (MainTab.fromTabIndex(position) == null) {
            return;
        }
        if (pager == null) {
            pendingTab = position;
        } else {
            pager.setCurrentItem(position, false);
        }
        if (afterSwitch != null) {
            afterSwitch.run();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        adapter.selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onUnreadNumChanged(MainTab tab, int unread) {
        if (tab != MainTab.SESSIONS || unreadLabel == null) {
            return;
        }
        if (unread > 0) {
            unreadLabel.setText(unread > 99 ? "99+" : String.valueOf(unread));
            unreadLabel.setVisibility(View.VISIBLE);
        } else {
            unreadLabel.setVisibility(View.GONE);
        }
    }
}
