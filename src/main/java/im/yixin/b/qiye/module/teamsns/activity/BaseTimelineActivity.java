/*
 * Abstract base activity for the feed lists. onCreate reads the subclass's intent data and builds
 * the title view. It sets up the pull list with the subclass header and a hidden footer, an
 * adapter over the shared feeds list, a comment input bar and, optionally, cached feeds, and then
 * puts the list into refreshing. Pulling from the start asks the subclass for a first page and
 * pulling from the end for an older page. The subclass hands results to handleFeedListBack and
 * ends the pull with stopRefresh. Remote results for feed removal, comment posting and comment
 * removal edit the matching feed in place, found by id.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.teamsns.adapter.TeamsnsViewHolder;
import im.yixin.b.qiye.module.teamsns.cache.FeedDraftCache;
import im.yixin.b.qiye.module.teamsns.cache.FeedListCache;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.util.CommonInputHelper;
import im.yixin.b.qiye.module.teamsns.util.WorksnsUtil;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.SnsListview;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.network.http.req.TSPutCommentReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveCommentReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveFeedReqInfo;
import im.yixin.b.qiye.network.http.res.TSPutCommentResInfo;
import im.yixin.b.qiye.network.http.trans.TSPutCommentTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveCommentTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveFeedTrans;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the feed lists (main timeline, topic list, person list): the pull list of feeds with a
 * header from the subclass, the comment input bar, paging and the comment/feed results shared by
 * all lists. Subclasses say which feeds to request and how the header and empty view look.
 */
public abstract class BaseTimelineActivity extends TActionBarActivity implements ViewHolderProvider {

    /**
     * Request code for the share selector; its result is handled in onActivityResult.
     */
    private static final int REQ_CODE_FORWARD_IMAGE = 0x2301;

    public SnsListview mListView;

    protected View mHeadView;

    protected View mHeaderContent;

    protected View mActionBarMask;

    protected View mFootView;

    protected ImageView mActionPostView;

    protected ImageView mActionMoreView;

    protected ActionBar mActionBar;

    /**
     * The adapter displays this same list, so any change to it needs notifyDataSetChanged before
     * it shows. On the main page, draft feeds sit at its front.
     */
    public List<TSFeed> feeds = new ArrayList<>();

    protected int mUnReadNotificationNum;

    public CommonInputHelper mInputHelper;

    protected BaseListAdapter<TSFeed> adapter;

    private View mInputView;

    private TextView mTitleView;

    /**
     * Set when an older-page request goes out and cleared only by stopRefresh, so further pull-ups
     * in between are ignored.
     */
    private boolean mLoadingMore;

    /**
     * The image waiting for the share selector's result; it is cleared as soon as that result is
     * handled.
     */
    private ResImage mForwardImage;

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so a subclass may read extras here but no views exist
        // yet.
        getCustomIntentData(getIntent());
        setContentView(R.layout.activity_teamsns_timeline);

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mTitleView = new TextView(this);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setTextColor(0xffffffff);
            mTitleView.setText(getTitle());
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            // adjustCustomView uses mActionBar, which is why it is called inside the null check.
            adjustCustomView(mTitleView);
        }

        mListView = (SnsListview) findViewById(R.id.teamsns_listview);
        // BOTH lets the list be pulled from either edge; the refresh listener below tells the two
        // apart.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The subclass is expected to set mHeaderContent here; if it stays null, the list gets no
        // pull-to-zoom header.
        installListHeadView();
        if (mHeaderContent != null) {
            // The header is the list's cover: pulling it down zooms it and refreshes the first page.
            mListView.setPullToZoomHeaderView(mHeaderContent, findViewById(R.id.sns_refresh_layout),
                    new SnsListview.PullToZoomRefreshListener() {
                        @Override
                        public void onRefresh() {
                            doRequestOnPullDown(false);
                        }
                    });
        }
        customHeadViewLogic();

        // The footer is inflated against the list for its layout params but not attached. It is
        // added as unselectable before setAdapter, which older ListView versions require.
        mFootView = LayoutInflater.from(this).inflate(R.layout.view_teamsns_footview, mListView.getRefreshableView(), false);
        mFootView.setVisibility(View.GONE);
        mListView.getRefreshableView().addFooterView(mFootView, null, false);

        // The adapter wraps the feeds list directly and asks this activity which holder each row
        // uses.
        adapter = new BaseListAdapter<>(this, feeds, this);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current mode tells which edge was pulled: the end loads older feeds, and
                // anything else reloads the first page.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    loadMore();
                } else {
                    doRequestOnPullDown(false);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll start hides an open comment bar.
                if (scrollState != SCROLL_STATE_IDLE && mInputHelper != null && mInputHelper.isViewShow()) {
                    mInputHelper.hideView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mActionBarMask != null) {
                    // The header's mask fades in as the header scrolls away.
                    mActionBarMask.setAlpha(firstVisibleItem > 0 ? 1f : 0f);
                }
            }
        });

        mInputView = findViewById(R.id.byx_common_detail_post_layout);
        mInputHelper = new CommonInputHelper() {
            @Override
            protected boolean onSend(String text) {
                // Returns false without sending when there is no current feed or the text is too
                // long. Otherwise it sends the comment and returns true; the reply arrives as
                // remote action 2035.
                if (curFeed == null) {
                    return false;
                }
                if (!WorksnsUtil.checkPostTextLengthValide(text)) {
                    ToastUtils.showToast(BaseTimelineActivity.this, R.string.byx_teamsns_post_text_overnum);
                    return false;
                }
                // The dialog is dismissed when the 2035 remote arrives, whether the post succeeded
                // or not.
                LoadingDialog.show(BaseTimelineActivity.this, AppState.getStringRes(R.string.auto_gen_stringid322));
                TeamsnsProtocol.getInstance().postFeedComment(curFeed.getId(), text, mReplyUid, mReplyCommentId);
                return true;
            }

            // Picking a sticker in the comment bar does nothing, since both sticker callbacks are
            // empty.
            @Override
            public void onCustomStickerSelected(StickerCollectionItem item) {
            }

            @Override
            public void onStickerSelected(StickerItem item) {
            }
        };
        mInputHelper.init(mInputView, this);
        // The comment bar starts hidden.
        mInputHelper.hideView();

        // Cached feeds are shown at once, before the list enters its refreshing state.
        if (shouldLoadCache()) {
            List<TSFeed> cached = FeedListCache.getInstance().getFeedList();
            if (cached != null) {
                feeds.addAll(cached);
                notifyDataSetChanged();
            }
        }
        mListView.setRefreshing();
    }

    /**
     * 读取启动参数 (runs before the views are built)
     */
    protected void getCustomIntentData(Intent intent) {
    }

    /**
     * 添加列表头 (mHeadView) to mListView
     */
    protected abstract void installListHeadView();

    /**
     * 列表头建好后的额外逻辑
     */
    protected void customHeadViewLogic() {
    }

    /**
     * The title view in the action bar, filling it with a right gap for the menu.
     */
    protected void adjustCustomView(View customView) {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // The 50 dp gap is converted to pixels for the margin.
        lp.setMargins(0, 0, DensityUtils.dpToPx(50.0f), 0);
        mActionBar.setCustomView(customView, lp);
    }

    public abstract boolean isMainPage();

    public abstract boolean shouldLoadCache();

    /**
     * 加载更多
     *
     * @param lastFeedTime time of the last feed shown
     */
    protected abstract String doRequestOnPullUp(long lastFeedTime);

    /**
     * 刷新第一页
     */
    protected abstract String doRequestOnPullDown(boolean isSilent);

    /**
     * 列表为空时显示空视图
     */
    protected abstract void changeToBlankView();

    /**
     * 列表有数据时去掉空视图
     */
    protected abstract void removeFootView();

    /**
     * The cursor is the createTime of the last feed that has a server id above 0, skipping
     * trailing drafts. For example, [A(id 5, t=100), B(id 7, t=90), draft(id null)] gives lastTime
     * 90. With no such feed, or a createTime of 0, it reloads the first page instead.
     */
    private void loadMore() {
        if (mLoadingMore) {
            return;
        }
        long lastTime = 0;
        for (int i = feeds.size() - 1; i >= 0; i--) {
            TSFeed feed = feeds.get(i);
            if (feed.getId() != null && feed.getId() > 0) {
                lastTime = feed.getCreateTime();
                break;
            }
        }
        if (lastTime == 0) {
            // Nothing from the server yet: a load-more is a first load.
            doRequestOnPullDown(false);
            return;
        }
        // The flag is set before the request so that repeated pulls return early until stopRefresh
        // runs.
        mLoadingMore = true;
        doRequestOnPullUp(lastTime);
    }

    /**
     * Ends the pull animation at either edge and reopens load-more.
     */
    public void stopRefresh() {
        mLoadingMore = false;
        mListView.onRefreshComplete();
    }

    /**
     * 动态列表返回
     *
     * @param isLoadMore false for a first page, which replaces the feeds (drafts stay on top)
     */
    protected void handleFeedListBack(List<TSFeed> result, boolean isLoadMore) {
        // A first page replaces the list; on the main page the drafts are put back on top before
        // the result.
        if (!isLoadMore) {
            feeds.clear();
            if (isMainPage()) {
                feeds.addAll(FeedDraftCache.getInstance().getDraftFeedList());
            }
        }
        if (result != null) {
            for (TSFeed feed : result) {
                // Feeds already listed by id are skipped, so an overlapping page adds no
                // duplicates. findFeed(null) is null, so feeds without an id are always added.
                if (findFeed(feed.getId()) == null) {
                    feeds.add(feed);
                }
            }
        }
        // The check runs after drafts are added, so a main page holding only drafts is not shown
        // blank.
        if (feeds.isEmpty()) {
            changeToBlankView();
        } else {
            removeFootView();
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 通知其它界面
     */
    protected void notifyUI(int what, int action, Object payload) {
        // Only Serializable or null payloads are sent; any other payload is dropped without
        // notice.
        if (payload instanceof java.io.Serializable || payload == null) {
            im.yixin.qiye.common.util.RemoteUtils.sendRemoteWithData(what, action, (java.io.Serializable) payload);
        }
    }

    /**
     * 打开与我相关的消息
     */
    public void openMessageBox(View view) {
        // The second flag is true on every list except the main page.
        TeamSnsMsgActivity.launch(this, true, !isMainPage());
    }

    /**
     * 删除发送失败的草稿
     */
    public void removeFeedDraft(Integer draftId) {
        if (draftId == null) {
            return;
        }
        Iterator<TSFeed> iterator = feeds.iterator();
        while (iterator.hasNext()) {
            TSFeed feed = iterator.next();
            // Only entries still without a server id (null or 0 or less) are removed, so a draft
            // that has since been posted stays.
            if (draftId.equals(feed.getDraftId()) && (feed.getId() == null || feed.getId() <= 0)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void deleteFeed(TSFeed feed) {
        if (feed == null) {
            return;
        }
        LoadingDialog.show(this, AppState.getStringRes(R.string.auto_gen_stringid312));
        // The feed leaves the list only when a successful 2034 remote names it.
        TeamsnsProtocol.getInstance().removeFeed(feed.getId());
    }

    public void deleteComment(TSFeed feed, TSComment comment) {
        LoadingDialog.show(this, AppState.getStringRes(R.string.auto_gen_stringid312));
        // feed and comment must be non-null. The comment is removed from the list on a successful
        // 2038 remote.
        TeamsnsProtocol.getInstance().deleteFeedComment(feed.getId(), comment.getId());
    }

    /**
     * 将图片转发给同事
     */
    public void forwarImage(ResImage image) {
        // The image is remembered until the selector returns to onActivityResult.
        mForwardImage = image;
        SelectorFactory.launch(this, SelectorFactory.createShareSelector(""), REQ_CODE_FORWARD_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_FORWARD_IMAGE && resultCode == RESULT_OK && mForwardImage != null) {
            File file = null;
            // A local file that exists is preferred; otherwise the image loader's disk cache copy
            // for the url is used. Either may be missing, which leads to the failure toast.
            if (!TextUtils.isEmpty(mForwardImage.getPath()) && new File(mForwardImage.getPath()).exists()) {
                file = new File(mForwardImage.getPath());
            } else if (!TextUtils.isEmpty(mForwardImage.getUrl())) {
                file = ImageLoader.getInstance().getDiskCache().get(mForwardImage.getUrl());
            }
            // Cleared before the file check, so a failed forward leaves no stale image for a later
            // result.
            mForwardImage = null;
            if (file == null || !file.exists()) {
                ToastUtils.showToast(this, R.string.download_picture_fail);
                return;
            }
            IMMessage msg = IMMessageHelper.createMediaMessageWithSize(null, null, file, file.getName(), false);
            // The file is wrapped in a media message and sent to the targets chosen in the
            // selector's result data.
            ForwardMessageHelper.forwardToTargets(this, data, msg, new TransferProxy() {});
        }
    }

    /**
     * Scrolls so the row at position sits just above the comment input bar.
     *
     * @param itemHeight   height of the row
     * @param remainHeight part of the row to keep visible below its top (0: whole row)
     */
    public void adjustListViewPosition(final int position, final int itemHeight, final int remainHeight) {
        // The positions are measured when the task runs, 300 ms later on the main thread, and it
        // does nothing once the activity is finishing.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInputView == null || isFinishing()) {
                    return;
                }
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int[] location = new int[2];
                mInputView.getLocationOnScreen(location);
                int actionBarHeight = mActionBar != null ? mActionBar.getHeight() : 0;
                // This is the input bar's top relative to the visible frame, less the action bar.
                // For example, bar at screen y 1200, frame top 60 and bar height 150 give 990.
                // With itemHeight 300, remainHeight 0 puts the row's top at 690, and remainHeight
                // 100 puts it at 790.
                int inputTop = location[1] - rect.top - actionBarHeight;
                int top = inputTop - (remainHeight > 0 ? itemHeight - remainHeight : itemHeight);
                // The list position is position plus the header view count minus one; for example,
                // position 3 with 2 headers selects 4.
                mListView.getRefreshableView().setSelectionFromTop(position + mListView.getRefreshableView().getHeaderViewsCount() - 1, top);
            }
        }, 300);
    }

    /**
     * A linear search by id; a null id never matches.
     */
    private TSFeed findFeed(Long feedId) {
        if (feedId == null) {
            return null;
        }
        for (TSFeed feed : feeds) {
            if (feedId.equals(feed.getId())) {
                return feed;
            }
        }
        return null;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        // Each handled action dismisses the loading dialog first, then changes the list only when
        // the transaction succeeded.
        switch (remote.getAction()) {
            case 2034:
                // 删除动态
                LoadingDialog.dismiss();
                if (remote.getPayload() instanceof TSRemoveFeedTrans) {
                    TSRemoveFeedTrans trans = (TSRemoveFeedTrans) remote.getPayload();
                    if (trans.isSuccess() && trans.getReqData() instanceof TSRemoveFeedReqInfo) {
                        // The removed feed is identified by the feed id from the request data.
                        TSFeed feed = findFeed(((TSRemoveFeedReqInfo) trans.getReqData()).getFeedId());
                        if (feed != null) {
                            feeds.remove(feed);
                            notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 2035:
                // 发表评论
                LoadingDialog.dismiss();
                if (remote.getPayload() instanceof TSPutCommentTrans) {
                    TSPutCommentTrans trans = (TSPutCommentTrans) remote.getPayload();
                    if (trans.isSuccess() && trans.getResData() instanceof TSPutCommentResInfo) {
                        TSComment comment = ((TSPutCommentResInfo) trans.getResData()).getComment();
                        TSFeed feed = comment != null ? findFeed(comment.getFeedId()) : null;
                        if (feed != null) {
                            // The new comment is appended to the feed's text comments and the
                            // count goes up by one, for example 4 to 5.
                            feed.getComments().getTexts().add(comment);
                            feed.setTextCommentCount(feed.getTextCommentCount() + 1);
                            notifyDataSetChanged();
                        }
                        Long replyCommentId = trans.getReqData() instanceof TSPutCommentReqInfo
                                ? ((TSPutCommentReqInfo) trans.getReqData()).getReplyCommentId() : null;
                        // The input is cleared with the replied comment's id, or -1 for a
                        // top-level comment. Because this happens only on success, a failed post
                        // keeps the typed text.
                        mInputHelper.clearInput(true, replyCommentId != null ? replyCommentId : -1);
                        mInputHelper.hideView();
                    }
                }
                break;
            case 2038:
                // 删除评论
                LoadingDialog.dismiss();
                if (remote.getPayload() instanceof TSRemoveCommentTrans) {
                    TSRemoveCommentTrans trans = (TSRemoveCommentTrans) remote.getPayload();
                    if (trans.isSuccess() && trans.getReqData() instanceof TSRemoveCommentReqInfo) {
                        TSRemoveCommentReqInfo reqInfo = (TSRemoveCommentReqInfo) trans.getReqData();
                        TSFeed feed = findFeed(reqInfo.getFeedId());
                        if (feed != null) {
                            Iterator<TSComment> iterator = feed.getComments().getTexts().iterator();
                            while (iterator.hasNext()) {
                                TSComment comment = iterator.next();
                                // Every comment with the requested id is removed, and the count
                                // drops once per removal.
                                if (comment.getId() != null && comment.getId().equals(reqInfo.getId())) {
                                    iterator.remove();
                                    feed.setTextCommentCount(feed.getTextCommentCount() - 1);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment bar and only leaves the screen on the next press.
        if (mInputHelper != null && mInputHelper.isViewShow()) {
            mInputHelper.hideView();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInputHelper != null) {
            mInputHelper.hideView();
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        // Every row is a feed, so one holder class and one view type serve the whole list.
        return TeamsnsViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
