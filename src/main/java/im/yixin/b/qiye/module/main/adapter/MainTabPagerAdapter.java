/*
 * Pager adapter with one page per MainTab value, placing each tab's fragment at its tabIndex. The
 * constructor reuses a fragment the FragmentManager already holds when its class exactly matches
 * the tab's class, otherwise it creates one by reflection. It then gives the fragment this adapter
 * and its tab data.
 */
package im.yixin.b.qiye.module.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import im.yixin.b.qiye.common.ui.views.viewpager.CustomViewPager;
import im.yixin.b.qiye.common.ui.views.viewpager.SlidingTabPagerAdapter;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.main.fragment.MainTabFragment;

import java.util.List;

public class MainTabPagerAdapter extends SlidingTabPagerAdapter {
    public int countTabs() {
        return MainTab.values().length;
    }

    public MainTabPagerAdapter(FragmentManager manager, Context context, CustomViewPager pager) {
        super(manager, MainTab.values().length, context.getApplicationContext(), pager);
        for (MainTab tab : MainTab.values()) {
            try {
                MainTabFragment fragment = null;
                List<Fragment> fs = manager.getFragments();
                if (fs != null) {
                    for (Fragment f : fs) {
                        // Exact class comparison, so an instance of a subclass of the tab's
                        // fragment class is not reused.
                        if (f.getClass() == tab.clazz) {
                            fragment = (MainTabFragment) f;
                            break;
                        }
                    }
                }
                if (fragment == null) {
                    fragment = tab.clazz.newInstance();
                }
                fragment.setState(this);
                fragment.attachTabData(tab);


                fragments[tab.tabIndex] = fragment;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return MainTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MainTab tab = MainTab.fromTabIndex(position);
        // A position with no matching tab gets an empty title instead of a string lookup with id
        // 0.
        int resId = tab != null ? tab.titleResId : 0;
        return resId != 0 ? context.getText(resId) : "";
    }

}
