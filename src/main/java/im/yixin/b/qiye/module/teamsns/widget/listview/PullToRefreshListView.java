/*
 * Supplies a ListView to PullToRefreshBase with a hidden first header row, and answers the base's
 * readiness checks from the list's visible rows. Its own scroll listener starts a load-more
 * refresh when the last row comes into view and then forwards each scroll call to the listener
 * given through setOnScrollListener. onReset takes the loading row out again.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The list's first row is the widget's own header, so the
 * callers' rows start at position 1. Pulling from the end works as "load more": once the list
 * shows its last row, a refresh from the end starts and a loading row (createLvLoadingLayout)
 * shows at the bottom of the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private LoadingLayout listFooterLoading;

    /**
     * The list's installed listener is always the internal one from createRefreshableView, which
     * forwards calls to this field.
     */
    private AbsListView.OnScrollListener externalScrollListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.addHeaderView(new FrameLayout(context), null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loading more starts when the last row is visible, no refresh runs, the mode is
                // PULL_FROM_END or BOTH, and the list is not also at its top. The list is at its
                // top when every row fits on screen.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isRefreshing() && getMode() != Mode.DISABLED && getMode() != Mode.PULL_FROM_START
                        && !isReadyForPullStart()) {
                    startLoadMore();
                }
                if (externalScrollListener != null) {
                    externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    /**
     * Only when the list is longer than the screen, so a short list does not load more by itself.
     */
    private void startLoadMore() {
        // The loading row is created once and reused for later loads.
        if (listFooterLoading == null) {
            listFooterLoading = createLvLoadingLayout(getContext(), Mode.PULL_FROM_END, null);
        }
        ListView listView = getRefreshableView();
        if (listView.getFooterViewsCount() == 0 || listFooterLoading.getParent() == null) {
            listView.addFooterView(listFooterLoading, null, false);
        }
        // The row shows its own spinner. setRefreshing then runs the base refresh and tells the
        // listener, and from then on isRefreshing keeps later scroll events from starting another
        // load.
        listFooterLoading.refreshing();
        setRefreshingFromEnd();
    }

    private void setRefreshingFromEnd() {
        setRefreshing();
    }

    /**
     * The loading row put in the list when it loads more.
     */
    protected LoadingLayout createLvLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return createLoadingLayout(context, mode, attrs);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Whenever a refresh ends through onRefreshComplete, the loading row is removed from the
        // list.
        if (listFooterLoading != null && listFooterLoading.getParent() != null) {
            getRefreshableView().removeFooterView(listFooterLoading);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // An empty list counts as being both at the top and at the bottom, so it can be pulled
        // either way.
        if (listView.getCount() == 0) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // The list is at the top only when position 0, the header row, is first and not scrolled
        // up past the list's edge.
        return first == null || first.getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        if (count == 0) {
            return true;
        }
        if (listView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // The list is at the bottom when the last position is visible and its bottom edge lies
        // within the list's height.
        return last == null || last.getBottom() <= listView.getHeight();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // This does not replace the list's own listener, so the load-more check keeps running.
        externalScrollListener = listener;
    }
}
