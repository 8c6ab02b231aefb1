/*
 * Callbacks for each pull-to-refresh state of the list, each given the pull's Mode;
 * onPullToRefresh also gets currentMode and spinnerVisibility.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

/**
 * SnsListview 的下拉状态变化
 */
public interface SnsListViewStatusChangeListener {

    void onPullToRefresh(PullToRefreshBase.Mode mode, int currentMode, int spinnerVisibility);

    void onReleaseToRefresh(PullToRefreshBase.Mode mode);

    void onRefreshing(PullToRefreshBase.Mode mode);

    void onReset(PullToRefreshBase.Mode mode);
}
