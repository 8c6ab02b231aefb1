package im.yixin.b.qiye.common.ui.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that asks for more rows when it is scrolled to its start or its end. The refresh mode
 * says which ends may ask; after a load the caller reports how many rows came, and an end that
 * brought fewer than were asked for asks no more until reset.
 */
public class AutoRefreshListView extends ListView {

    public enum RefreshMode {
        START, END, BOTH
    }

    public interface LoadListener {
        /** The list reached its start: load earlier rows. */
        void onRefreshFromStart();

        /** The list reached its end: load later rows. */
        void onRefreshFromEnd();
    }

    private RefreshMode refreshMode = RefreshMode.START;
    private RefreshMode loadMode = RefreshMode.START;
    private LoadListener loadListener;
    private boolean loading;
    private boolean moreAtStart = true;
    private boolean moreAtEnd = true;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();

    public AutoRefreshListView(Context context) {
        super(context);
        init();
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                checkEnds(first, visible, total);
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScroll(view, first, visible, total);
                }
            }
        });
    }

    private void checkEnds(int first, int visible, int total) {
        if (loading || loadListener == null || total == 0) {
            return;
        }
        boolean start = refreshMode == RefreshMode.START || refreshMode == RefreshMode.BOTH;
        boolean end = refreshMode == RefreshMode.END || refreshMode == RefreshMode.BOTH;
        if (start && moreAtStart && first == 0 && visible < total) {
            loading = true;
            loadMode = RefreshMode.START;
            loadListener.onRefreshFromStart();
        } else if (end && moreAtEnd && first + visible >= total && visible < total) {
            loading = true;
            loadMode = RefreshMode.END;
            loadListener.onRefreshFromEnd();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListeners.clear();
        if (listener != null) {
            scrollListeners.add(listener);
        }
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (listener != null) {
            scrollListeners.add(listener);
        }
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /** Which ends may ask for more rows. */
    public void setRefreshMode(RefreshMode mode) {
        this.refreshMode = mode;
    }

    public void setMode(RefreshMode mode) {
        setRefreshMode(mode);
    }

    /** The end the load under way fills. */
    public void setLoadMode(RefreshMode mode) {
        this.loadMode = mode;
        this.loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Records how many rows the last load brought to the end the load mode says: fewer than asked
     * for means that end has no more. Every caller passes true for the last argument, whichever
     * end it loaded.
     */
    public void updateLoadState(int count, int requestCount, boolean reversed) {
        boolean exhausted = count < requestCount;
        RefreshMode filled = loadMode;
        if (filled == RefreshMode.START || filled == RefreshMode.BOTH) {
            moreAtStart = !exhausted;
        }
        if (filled == RefreshMode.END || filled == RefreshMode.BOTH) {
            moreAtEnd = !exhausted;
        }
    }

    /** The load under way is over. */
    public void completeLoad() {
        loading = false;
    }

    public void onRefreshComplete(int count, int requestCount, boolean reversed) {
        updateLoadState(count, requestCount, reversed);
        completeLoad();
    }

    public void notifyLoaded(int count, int requestCount, boolean reversed) {
        onRefreshComplete(count, requestCount, reversed);
    }

    public void finishLoad(int count, int requestCount, boolean reversed) {
        onRefreshComplete(count, requestCount, reversed);
    }

    public void onRefreshComplete() {
        completeLoad();
    }

    public void stopRefresh() {
        completeLoad();
    }

    public void finishLoading() {
        completeLoad();
    }

    /** The end may ask for more rows again. */
    public void resetLoad() {
        moreAtEnd = true;
        loading = false;
    }

    /** The start may ask for more rows again. */
    public void resetRefresh() {
        moreAtStart = true;
        loading = false;
    }
}
