package com.netease.mobidroid.pageview;

/**
 * Page views of fragments: a fragment counts as a page when it is resumed while visible, or when
 * it becomes visible (shown, or its pager page selected) while resumed.
 */
public class FragmentTracker {

    public static void onFragmentResume(Object fragment) {
        if (isVisible(fragment)) {
            PageViewHelper.trackPage(fragment.getClass().getName());
        }
    }

    /** A page view is recorded when it begins, so leaving the page records nothing more. */
    public static void onFragmentPause(Object fragment) {
        if (fragment == null) {
            return;
        }
        com.netease.mobidroid.log.Logger.debug("DA.PageView", "leave " + fragment.getClass().getName());
    }

    public static void setUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (isVisibleToUser && isResumed(fragment)) {
            PageViewHelper.trackPage(fragment.getClass().getName());
        }
    }

    public static void onHiddenChanged(Object fragment, boolean hidden) {
        if (!hidden && isResumed(fragment)) {
            PageViewHelper.trackPage(fragment.getClass().getName());
        }
    }

    private static boolean isResumed(Object fragment) {
        if (fragment instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) fragment).isResumed();
        }
        if (fragment instanceof android.app.Fragment) {
            return ((android.app.Fragment) fragment).isResumed();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static boolean isVisible(Object fragment) {
        if (fragment instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment f = (androidx.fragment.app.Fragment) fragment;
            return !f.isHidden() && f.getUserVisibleHint();
        }
        if (fragment instanceof android.app.Fragment) {
            android.app.Fragment f = (android.app.Fragment) fragment;
            return !f.isHidden() && f.getUserVisibleHint();
        }
        return false;
    }
}
