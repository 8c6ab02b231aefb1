/*
 * Backs a view pager with a fixed-size array of tab fragments and turns paging and tab-strip
 * events into callbacks on those fragments. Subclasses fill the fragments array, and getItem hands
 * its entries to the pager as they are. selectPage calls onCurrent on the newly chosen fragment
 * and, after the first selection, onLeave on the one recorded in lastIndex. onPageScrolledTo calls
 * onCurrentScrolled and then runs the same leave step. Tab clicks and double taps go to the
 * fragment at that position, and out-of-range positions are ignored.
 */
package im.yixin.b.qiye.common.ui.views.viewpager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import im.yixin.b.qiye.common.ui.fragment.TabFragment;

/**
 * fragment pager adapter
 */
public abstract class SlidingTabPagerAdapter extends FragmentPagerAdapter
        implements TabFragment.CurrentTabChecker, PagerSlidingTabStrip.OnTabClickListener, PagerSlidingTabStrip.OnTabDoubleTapListener {


    /**
     * Sized in the constructor with every slot null; a slot left empty makes getItem return null.
     */
    protected final TabFragment[] fragments;

    protected final Context context;

    private final CustomViewPager viewPager;
    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }
    private int lastIndex = 0;
    /**
     * Stays -1 until the first selectPage, so the first selection calls no onLeave.
     */
    private int currentIndex = -1;
    public SlidingTabPagerAdapter(FragmentManager fm, int size, Context context,
                                  CustomViewPager viewPager) {
        super(fm);
        this.fragments = new TabFragment[size];
        this.context = context;
        this.viewPager = viewPager;
        lastIndex = 0;
    }
    public TabFragment getFragment(int index) {
        return fragments[index];
    }


    @Override
    public boolean isCurrent(TabFragment fragment) {
        // A fragment counts as current only when it is the same instance stored at the pager's
        // current tab index; a fragment not in the array is never current.
        int cindex = viewPager.getCurrentTabIndex();

        for (int index = 0; index < fragments.length; index++) {
            if (fragment == fragments[index] && index == cindex) {
                return true;
            }
        }

        return false;
    }

    public void selectPage(int index) {
        TabFragment current = getFragmentAt(index);
        if (current == null) {
            return;
        }

        if (currentIndex != -1) {
            leavePage(index);
        }

        currentIndex = index;
        current.onCurrent();
    }

    /**
     * Leaves the page recorded in lastIndex, not the index passed in, and then records the passed
     * index. Example: with lastIndex 0, leavePage(2) calls onLeave on fragment 0 and sets
     * lastIndex to 2.
     */
    private void leavePage(int index) {
        TabFragment last = getFragmentAt(lastIndex);
        this.lastIndex = index;

        if (last == null) {
            return;
        }

        last.onLeave();
    }

    /**
     * on page scrolled to <code>index</code>
     *
     * @param index
     */
    public void onPageScrolledTo(int index) {
        TabFragment fragment = getFragmentAt(index);
        if (fragment == null) {
            return;
        }

        fragment.onCurrentScrolled();
        leavePage(index);
    }

    /**
     * Bounds-checked lookup: a negative or too-large index gives null, which every caller treats
     * as "do nothing".
     */
    private TabFragment getFragmentAt(int index) {
        if (index < 0 || index >= fragments.length) {
            return null;
        }

        return fragments[index];
    }

    @Override
    public void onTabClick(int position) {
        TabFragment fragment = getFragmentAt(position);
        if (fragment == null) {
            return;
        }

        fragment.onCurrentTabClicked();
    }

    @Override
    public void onTabDoubleTap(int position) {
        TabFragment fragment = getFragmentAt(position);
        if (fragment == null) {
            return;
        }

        fragment.onCurrentTabDoubleTap();
    }
}
