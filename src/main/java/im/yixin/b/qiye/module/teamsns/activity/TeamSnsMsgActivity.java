/*
 * Lists the user's team SNS messages page by page. Requests go out through
 * TeamsnsProtocol.getMsgList, and results return asynchronously as a Remote with action 2042
 * carrying a TSGetMsgTrans, which onReceiveRemote appends to msgs and feeds. Until the first
 * non-empty page arrives, only a full-screen loading bar shows; that page builds the list, its
 * load-more bar and the adapter. Later pages load either by tapping the footer bar or, in auto
 * mode, when scrolling stops at the last row. The flags isInitLoading, isAutoLoadData,
 * isLoadingData, haveMoreData and update share paging state across these paths.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.b.qiye.module.teamsns.adapter.TeamsnsMsgAdapter;
import im.yixin.b.qiye.module.teamsns.adapter.TeamsnsMsgViewHolder;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.util.LoadingBarHelper;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.network.http.res.TSGetMsgResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetMsgTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TeamSnsMsgActivity extends TActionBarActivity implements ViewHolderProvider, TeamsnsMsgAdapter.MessageClickListerner {

    private TeamsnsMsgAdapter adapter;
    private ListView listView;
    private List<TSMessage> msgs = new ArrayList<>();
    private List<TSFeed> feeds = new ArrayList<>();
    private TextView clearTextView;
    private LoadingBarHelper initLoadingBar; // 初次默认加载bar
    private LoadingBarHelper loadMorBar; // 加载更多bar
    /**
     * Stays true until the first successful response is handled, and decides whether results and
     * failures go to initLoadingBar or loadMorBar.
     */
    private boolean isInitLoading = true;

    // 滚动到列表底部时是否自动加载更多
    private boolean isAutoLoadData = false;
    public static final String PARAMS_IS_FROM_PERSONPAGE = "is_from_personal_page";// 是否从个人主页过来
    private View mFootView;
    private View mLoadingMoreView;
    /**
     * Set for each request and cleared by its 2042 response, so scrolling cannot start a second
     * request while one is pending.
     */
    private boolean isLoadingData = false;
    /**
     * Cleared once an empty page arrives, after which scrolling to the bottom loads nothing more.
     */
    private boolean haveMoreData = true;
    private boolean isFromPersonalPage = false;

    public static void launch(Activity activity, boolean update, boolean isFromPersonalPage) {
        // Nothing is started unless NetworkUtils2.checkNetworkBroken returns true.
        if (NetworkUtils2.checkNetworkBroken(activity)) {
            Intent activityIntent = new Intent();
            activityIntent.setClass(activity, TeamSnsMsgActivity.class);
            activityIntent.putExtra(UPDATE, update);
            activityIntent.putExtra(PARAMS_IS_FROM_PERSONPAGE, isFromPersonalPage);
            activity.startActivity(activityIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_teamsns_msg);
        getIntentData();
        initView();

        loadMsg(false);
        notifyUI(3000, 3004, null);
    }

    public static final String UPDATE = "update";
    private boolean update;

    private void getIntentData() {
        // update defaults to true. A caller passing false starts in auto-load mode, with no manual
        // load-more footer.
        update = getIntent().getBooleanExtra(UPDATE, true);
        if (!update) {
            isAutoLoadData = true;
        }
        isFromPersonalPage = getIntent().getBooleanExtra(PARAMS_IS_FROM_PERSONPAGE, false);
    }

    private void initView() {

        // The clear button stays disabled until a page with messages arrives.
        clearTextView = ActionBarHelper.createRightTextButton(this, getString(R.string.teamsns_clear_msg));
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSureDialog();
            }
        });
        clearTextView.setEnabled(false);
        // A retry of the initial load asks for older messages. With msgs still empty,
        // getTime(true) yields Long.MAX_VALUE, the same start time as the first request, but
        // update is passed as false.
        initLoadingBar = new LoadingBarHelper(this) {
            @Override
            protected void startLoad() {
                loadMsg(true);
            }
        };
        initLoadingBar.startWithMode(LoadingBarHelper.Mode.LOADING);

        listView = (ListView) findViewById(R.id.teamsns_msg_listview);

    }

    private void initListview() {
        // Built only when the first page with data arrives, so loadMorBar is null before that.
        loadMorBar = new LoadingBarHelper(this, R.layout.view_loading_bar_layout_bottom) {
            @Override
            protected void startLoad() {
                // A tap on the manual footer switches to auto mode, so later pages load by
                // scrolling.
                isAutoLoadData = true;
                loadMsg(true);
                if (mLoadingMoreView != null) {
                    listView.removeFooterView(mLoadingMoreView);
                }
            }
        };
        loadMorBar.strInit = getString(R.string.teamsns_load_more);
        loadMorBar.startWithMode(LoadingBarHelper.Mode.INIT);

        if (!isAutoLoadData) {
            listView.addFooterView(loadMorBar.barView); // 不自动加载时，显示手动加载更多的footview
        }

        // The adapter is given the same msgs and feeds lists that onReceiveRemote appends to
        // before calling notifyDataSetChanged.
        adapter = new TeamsnsMsgAdapter(this, msgs, this, feeds, null);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // getCount includes footer views, so the last position counts a visible footer as
                // the end. All three flags must also allow the load.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && isAutoLoadData && !isLoadingData && haveMoreData) {
                    loadMsg(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * down为true时取列表最后一条的时间（无则Long.MAX_VALUE），否则取第一条的时间（无则0）
     */
    private long getTime(boolean down) {

        long ts = 0;
        if (msgs != null && msgs.size() > 0) {
            // Example: with create times 500, 300, 100 in list order, getTime(true) returns 100
            // and getTime(false) returns 500. An entry with no object falls back as if the list
            // were empty.
            TSMessage tsMessage = msgs.get(down ? msgs.size() - 1 : 0);
            if (tsMessage != null && tsMessage.getObject() != null) {
                ts = tsMessage.getObject().getCreateTime();
            } else {

                ts = down ? Long.MAX_VALUE : 0;
            }
        } else {
            ts = down ? Long.MAX_VALUE : 0;
        }
        return ts;
    }

    /**
     * 获取最新消息， 或者 更早消息
     */
    private void loadMsg(boolean loadMore) {

        // A fresh load starts from Long.MAX_VALUE and passes the update flag. A load-more starts
        // from the last message's time and always passes false.
        long destTime = loadMore ? getTime(true) : Long.MAX_VALUE;

        isLoadingData = true;
        TeamsnsProtocol.getInstance().getMsgList(destTime, loadMore ? false : update);

        if (loadMore) {
            if (mLoadingMoreView == null) {
                mLoadingMoreView = LayoutInflater.from(this).inflate(R.layout.new_sns_refresh_layout, null);
            }
            // Removing before adding keeps at most one loading footer when requests repeat.
            listView.removeFooterView(mLoadingMoreView);
            listView.addFooterView(mLoadingMoreView);
        }

    }

    @Override
    public void onBackPressed() {
        // Backing out always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    protected void showSureDialog() {
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {

                // msgs is non-empty only after the first data page, which also built loadMorBar
                // and the adapter, so both exist here.
                if (msgs != null && msgs.size() > 0) {
                    // 清除所有消息
                    TeamsnsProtocol.getInstance().deleteAllMsg();

                    msgs.clear();
                    adapter.notifyDataSetChanged();
                    loadMorBar.showSuccessText(getString(R.string.teamsns_no_new_msg), false);
                    clearTextView.setEnabled(false);
                }
            }

            @Override
            public void doCancelAction() {

            }
        };
        ConfirmDialog dialog = ConfirmDialog.create(this, getString(R.string.sns_clear_all_new_message), getString(R.string.sns_clear_all_new_message_hint), true,
                listener);
        dialog.show();

    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return TeamsnsMsgViewHolder.class;
    }

    @Override
    public void onClickCommentText(TSMessage msg) {
    }

    @Override
    public void onReceiveRemote(Remote remote) {

        if (remote == null) {
            return;
        }
        if (isDestroyedCompatible())
            return;

        switch (remote.getAction()) {
            case 2042:
                // Any 2042 response ends the pending request, whether or not it succeeded.
                isLoadingData = false;
                if (remote.getPayload() != null && remote.getPayload() instanceof TSGetMsgTrans) {
                    TSGetMsgTrans trans = (TSGetMsgTrans) remote.getPayload();
                    listView.removeFooterView(mLoadingMoreView);
                    if (trans.isSuccess()) {
                        if (trans.getResData() != null && trans.getResData() instanceof TSGetMsgResInfo) {
                            TSGetMsgResInfo resultInfo = (TSGetMsgResInfo) trans.getResData();

                            // A page counts as empty when either the feed list or the message list
                            // is empty.
                            if (TeamsnsUtil.listEmpty(resultInfo.getFeeds()) || TeamsnsUtil.listEmpty(resultInfo.getMyMsgs())) {
                                if (update) {// 查询最新消息，如果没有才load more
                                    update = false;//更新最新后也做一次上拉加载更多
                                    // The newest-messages query runs only once. update is turned
                                    // off, a load of older messages starts at once, and the method
                                    // returns while isInitLoading stays true.
                                    loadMsg(true);
                                    if (loadMorBar != null) {
                                        loadMorBar.show(false);
                                    }
                                    isAutoLoadData = true;
                                    return;
                                }
                                if (isInitLoading) {

                                    initLoadingBar.showSuccessText(getString(R.string.teamsns_no_new_msg));

                                } else {
                                    loadMorBar.show(false);
                                    // At the end of the list the load-more bar is replaced by the
                                    // end footer; removing it first avoids adding it twice.
                                    if (mFootView == null) {
                                        mFootView = LayoutInflater.from(this).inflate(R.layout.view_teamsns_footview, null);
                                    }
                                    listView.removeFooterView(loadMorBar.barView);
                                    listView.removeFooterView(mFootView);
                                    listView.addFooterView(mFootView);
                                }
                                haveMoreData = false;
                            } else {

                                msgs.addAll(resultInfo.getMyMsgs());
                                feeds.addAll(resultInfo.getFeeds());
                                if (isInitLoading) {
                                    initLoadingBar.show(false);
                                    initListview(); // 有数据才初始化listview
                                    clearTextView.setEnabled(true);// 有数据才可点击清除按钮
                                    if (!isFromPersonalPage) {
                                        // Unless the screen was opened from the personal page, the
                                        // time of the first listed message goes to
                                        // TeamsnsProtocol.setTime before notifyUI is called with
                                        // the same arguments as in onCreate.
                                        TeamsnsProtocol.getInstance().setTime(0, getTime(false));
                                        notifyUI(3000, 3004, null);
                                    }
                                } else {
                                    adapter.notifyDataSetChanged();
                                    if (isAutoLoadData) {
                                        loadMorBar.show(false);
                                    } else {
                                        // In manual mode the footer bar returns to its tap-to-load
                                        // state for the next page.
                                        loadMorBar.showInitView();
                                    }
                                }
                            }

                            isInitLoading = false;
                        }
                    } else {

                        // A failed request shows a retry view on whichever bar the current stage
                        // uses. loadMorBar is null-checked because it may not exist yet.
                        if (isInitLoading) {
                            initLoadingBar.showFailView();
                        } else {
                            if (loadMorBar != null) {
                                loadMorBar.showFailView();
                            }
                        }
                    }
                }
                break;
            default:
                return;
        }
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
