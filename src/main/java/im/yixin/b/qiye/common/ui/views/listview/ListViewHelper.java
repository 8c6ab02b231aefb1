/*
 * Static helpers that convert between ListView adapter positions, which count header and footer
 * views, and data indexes, and that scroll the list after a short delay. isAtBottom and the
 * visible-index methods subtract the header or footer counts so callers can work in data indexes.
 * scrollToBottom and both scrollToPosition overloads go through scrollFromTopDelayed, which
 * applies the selection 100 ms later and then runs an optional callback.
 */
package im.yixin.b.qiye.common.ui.views.listview;

import android.widget.ListView;

/**
 * ListView布局状态判断、滚动定位工具类
 */
public class ListViewHelper {

    /**
     * Returns false for a null list or a null adapter. Otherwise the footer count is subtracted
     * from the threshold: with an adapter count of 20 and 1 footer, this is true once the last
     * visible position is 18 or more.
     */
    public static boolean isAtBottom(ListView listView) {
        return listView != null && listView.getAdapter() != null
                && listView.getLastVisiblePosition() >= listView.getAdapter().getCount() - 1 - listView.getFooterViewsCount();
    }

    public static Object getItemTag(ListView listView, int index) {
        if (listView == null) {
            return null;
        }

        // Both bounds are data indexes, meaning adapter positions shifted down by the header
        // count, so index 0 is the first data item even when the list has headers.
        int firstIdx = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int lastIdx = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();

        if (index < firstIdx || index > lastIdx) {
            return null;
        }

        // getChildAt takes an offset among the attached child views, so the data index is made
        // relative to the first visible row. For example, with 1 header and first visible position
        // 5, firstIdx is 4 and index 6 maps to child 2.
        return listView.getChildAt(index - firstIdx).getTag();
    }

    public static int firstVisibleIndex(ListView listView) {
        if (listView == null) {
            // -1 signals a null list rather than a position.
            return -1;
        }

        return listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
    }

    public static int lastVisibleIndex(ListView listView) {
        if (listView == null) {
            return -1;
        }

        return listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
    }

    public static void scrollToBottom(ListView listView) {
        // Needs a non-null list that has an adapter. The adapter's last index is passed without
        // header adjustment and lands at the top edge (offset 0).
        scrollToPosition(listView, listView.getAdapter().getCount() - 1, 0);
    }

    /**
     * 定位到某项
     *
     * @param listView
     * @param position
     * @param top
     */
    public static void scrollToPosition(ListView listView, final int position, final int top) {
        scrollFromTopDelayed(listView, position, top, null);
    }

    /**
     * Same as the three-argument form, but runs the callback once the selection has been applied.
     */
    public static void scrollToPosition(ListView listView, final int position, final int top, final ScrollCallback callback) {
        scrollFromTopDelayed(listView, position, top, callback);
    }

    /**
     * 从数据头往下定位
     *
     * @param position
     * @param top
     */
    private static void scrollFromTopDelayed(final ListView listView, final int position, final int top, final ScrollCallback callback) {
        // The selection is applied on the list's thread 100 ms later, so callers return before the
        // list moves. A callback therefore fires only after the jump, not when scrollToPosition
        // returns.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(position, top);
                if (callback != null) {
                    callback.onScrolled();
                }
            }
        }, 100);
    }

    /**
     * Notified once per delayed scroll, right after setSelectionFromTop.
     */
    public interface ScrollCallback {
        void onScrolled();
    }
}
