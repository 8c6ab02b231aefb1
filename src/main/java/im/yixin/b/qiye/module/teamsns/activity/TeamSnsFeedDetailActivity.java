/*
 * Shows one team feed with its text comments in a pull-to-refresh list, using the feed passed in
 * the launching intent. TeamsnsFeedController renders the feed as the list header, and
 * CommentAdapter renders the feed's own comment list, which the activity edits in place so that
 * adapter and header always read the same data. Pulling from the start, posting and deleting all
 * go through TeamsnsProtocol, and each reply comes back asynchronously through onReceiveRemote,
 * which edits the list and then refreshes the views. When opened for a given comment, the activity
 * keeps paging older comments until that comment's id is present, then scrolls to it.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.teamsns.adapter.CommentAdapter;
import im.yixin.b.qiye.module.teamsns.adapter.CommonListController;
import im.yixin.b.qiye.module.teamsns.adapter.DetailCommentViewHolder;
import im.yixin.b.qiye.module.teamsns.adapter.SnsViewHolderEventListener;
import im.yixin.b.qiye.module.teamsns.adapter.TeamsnsFeedController;
import im.yixin.b.qiye.module.teamsns.adapter.TeamsnsViewHolder;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.util.CommonInputHelper;
import im.yixin.b.qiye.module.teamsns.util.GetFeedHelper;
import im.yixin.b.qiye.module.teamsns.util.LoadingBarHelper;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.teamsns.util.WorksnsUtil;
import im.yixin.b.qiye.module.teamsns.util.YXCompat;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.req.TSGetCommentListReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutCommentReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutSmileReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveCommentReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveFeedReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveSmileReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetCommentListResInfo;
import im.yixin.b.qiye.network.http.res.TSPutCommentResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetCommentListTrans;
import im.yixin.b.qiye.network.http.trans.TSPutCommentTrans;
import im.yixin.b.qiye.network.http.trans.TSPutSmileTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveCommentTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveFeedTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveSmileTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the ViewHolderProvider for CommentAdapter, so the adapter asks this class which
 * holder to use for each row.
 */
public final class TeamSnsFeedDetailActivity extends TActionBarActivity implements ViewHolderProvider {

    /**
     * Intent extra keys written by launch; getIntentData reads FEED, IS_COMMENT, COMMENT_ID and
     * COMMENT_TIME back.
     */
    public static final String FEED = "feed";
    public static final String FEED_SUCCESS = "feed_success";
    public static final String FEED_ID = "feed_id";
    public static final String IS_COMMENT = "isComment";
    public static final String COMMENT_ID = "comment_id";
    public static final String COMMENT_TIME = "comment_time";

    /**
     * the feed detail we request
     */
    public TSFeed feed;
    /**
     * Renders the header row built from viewHead; it must be re-run after any change to the
     * comment list or the comment count.
     */
    private TeamsnsFeedController teamSnsFeedController;
    /**
     * True when the screen was opened to show one comment; this turns on the paging and scrolling
     * done by adjustListPosition.
     */
    private boolean isComment = false;
    /**
     * listview showing the feed and its comments
     */
    private PullToRefreshListView mListView;

    /**
     * Bound to the looper of the thread that constructs the activity; it runs the delayed scroll
     * and reply steps.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * the UID which you reply
     */
    private long replyUid = 0;
    /**
     * the comment to scroll to
     */
    private long commentId = 0;
    /**
     * Stays at Long.MAX_VALUE unless the intent marks this as a comment launch and supplies a
     * time.
     */
    private long commentTime = Long.MAX_VALUE;


    /**
     * loadingBar to load the data
     */
    private LoadingBarHelper loadingBarHelper;
    /**
     * Wraps the same ArrayList that feed.getComments().getTexts() returns, so changes to that list
     * show up after notifyDataSetChanged.
     */
    private CommentAdapter adapter;
    private View viewHead;
    /**
     * the long event pop window
     */
    private ActionSheetDialog mAlertDialogBuilder;
    private long removeCommentId;

    private View noCommentMarginView;
    private View mInputView;

    /**
     * Packs the feed and the comment target into extras and starts the screen for a result; the
     * caller gets RESULT_OK after back is pressed or after the feed is reported deleted. For
     * example, launch(a, true, feed, true, 42, t) opens the feed and then pages until comment 42
     * is loaded.
     */
    public static final void launch(Activity activity, boolean success, TSFeed feed, boolean isComment, long commentId, long commentTime) {
        Intent intent = new Intent();
        intent.setClass(activity, TeamSnsFeedDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FEED, feed);
        bundle.putBoolean(FEED_SUCCESS, success);
        bundle.putBoolean(IS_COMMENT, isComment);
        bundle.putLong(COMMENT_ID, commentId);
        bundle.putLong(COMMENT_TIME, commentTime);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 36865);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamsns_feed_detail);

        // Intent data must be read before processSuccess, and the views found first, because
        // processSuccess uses both feed and mListView.
        getIntentData();
        findViews();

        mInputView = findViewById(R.id.byx_common_detail_post_layout);
        inputHelper.init(this.mInputView, this);

        // The feed arrives with the intent, so no loading bar is shown at the start.
        findViewById(R.id.loading_bar).setVisibility(View.GONE);

            // getIntentData calls finish() when the extra is missing, but onCreate keeps running;
            // this check stops processSuccess from touching a null feed in that case.
            if (feed != null) this.processSuccess();

    }

    private void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.teamsns_detail_listview);
        // Only pulling from the top is enabled, and that pull loads older comments.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void showSuccessView() {
        if (this.loadingBarHelper != null)
            this.loadingBarHelper.show(false);
        this.mListView.setVisibility(View.VISIBLE);
    }

    private void showFailView() {
        this.loadingBarHelper.showFailView();
        this.mListView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard first, then returns RESULT_OK with an empty intent and finishes
        // without calling super.
        Intent intent = new Intent();
        if (inputHelper != null) {
            inputHelper.hideInputMethod();
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * commentId and commentTime are read only when isComment is true; otherwise they keep their
     * defaults of 0 and Long.MAX_VALUE.
     */
    private void getIntentData() {
        this.feed = (TSFeed) getIntent().getSerializableExtra(FEED);
        this.isComment = getIntent().getBooleanExtra(IS_COMMENT, false);
        if (feed == null) {
            this.finish();
        }
        if (isComment) {
            this.commentId = getIntent().getLongExtra(COMMENT_ID, 0);
            this.commentTime = getIntent().getLongExtra(COMMENT_TIME, Long.MAX_VALUE);
        }
    }

    private void initFeedView(View parent) {
        this.teamSnsFeedController = new TeamsnsFeedController();
        this.teamSnsFeedController.initView(parent, null, this.eventListener);
        this.teamSnsFeedController.setContext(this);
        // The second argument is passed as 0 here and in notifyDataSetChanged.
        this.teamSnsFeedController.refreshForDetail(feed, 0);

    }

    /**
     * Builds the header from the feed, reverses the comment list in place, and binds the list's
     * adapter and its click, long-click and refresh listeners. It runs once from onCreate and
     * again when getFeedHelper reports success.
     */
    private void processSuccess() {
        viewHead = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_teamsns_detail_feed, null);
        initFeedView(viewHead);
        mListView.getRefreshableView().addHeaderView(viewHead);
        // The list is reversed once here, and each later page is reversed before it is put at
        // index 0. Pages fetched later therefore sit before those already shown, and
        // findLastTimeStramp reads the front element as the paging cursor.
        TeamsnsUtil.reverseList(feed.getComments().getTexts());
        this.adapter = new CommentAdapter(this, feed.getComments().getTexts(), this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into the comment list, so only ids inside that
                // list's range are acted on; other rows, such as the header, are ignored.
                if (TeamsnsUtil.isInListRange(feed.getComments().getTexts(), id)) {
                    // Passes position + 1 as the row to select when a reply is started.
                    mCommentAction.onCommentClick(feed.getComments().getTexts().get((int) id), feed, position + 1, position, null);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                if (TeamsnsUtil.isInListRange(feed.getComments().getTexts(), id)) {
                    mCommentAction.onCommentLongClick(feed.getComments().getTexts().get((int) id), feed, position, position);
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }

        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreComment();
            }
        });

        showSuccessView();

        if (feed == null) {
            return;
        }

        adjustListPosition();
    }


    /**
     * Runs only for comment launches. On the first call it looks for commentId in the loaded
     * comments; if the comment is missing it requests an older page, and handleCommentListBack
     * calls back here when the page arrives. The loop repeats until the comment is found or a page
     * comes back empty, because an empty page returns before reaching this method.
     */
    private void adjustListPosition() {
        if (!this.isComment) {
            return;
        }

        // Once the target has been found, later pages only end the refresh indicator and redraw
        // the list, without scrolling again.
        if (this.findSelectPosition) {
            mListView.onRefreshComplete();
            if ((findSelectPosition) || (!isComment)) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        final int index = findCommentIndex(commentId, feed);
        if (index < 0) {
            this.findSelectPosition = false;
            loadMoreComment();
            return;
        }
        // Setting this flag lets handleCommentListBack refresh the adapter normally from now on.
        this.findSelectPosition = true;
        adapter.notifyDataSetChanged();
        mListView.onRefreshComplete();

        // The scroll waits 200 ms so that the list has laid out the new data. The offset of 2
        // moves past the rows ahead of the first comment, so a comment at index 3 is selected at
        // list row 5.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.getRefreshableView().setSelectionFromTop(index + 2, 0);
            }
        }, 200);
    }

    /**
     * mIsLoadingMore allows only one page request at a time, and the comment-list branch of
     * onReceiveRemote clears it whether or not the request succeeded.
     */
    private void loadMoreComment() {

        if (!this.mIsLoadingMore) {
            this.mIsLoadingMore = true;
            this.mListView.setRefreshing();
            // The front comment's create time is the cursor for the older page; that page arrives
            // in onReceiveRemote.
            TeamsnsProtocol.getInstance().getCommentTextList(feed.getId(), findLastTimeStramp());
        }
    }

    /**
     * Returns 0 when the comment list is null or empty; otherwise it returns the create time of
     * index 0, the front of the reversed list.
     */
    private long findLastTimeStramp() {
        // empty feed , handle exception
        if (feed == null || feed.getComments().getTexts() == null) {
            return 0;
        }
        if (feed.getComments().getTexts().size() <= 0) {
            return 0;
        }
        ArrayList<TSComment> comments = feed.getComments().getTexts();
        // note ! reverse !
        return comments.get(0).getCreateTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the feed helper and the input helper state when the activity is destroyed.
        getFeedHelper.destroy();
        if (mAlertDialogBuilder != null && mAlertDialogBuilder.isShowing()) {
            mAlertDialogBuilder.dismiss();
        }
        inputHelper.hideView();
        inputHelper.clearInput(false, -1);
    }

    private void showCommentLongClickAction(final TSComment comment) {

        mAlertDialogBuilder = new ActionSheetDialog(this);
        mAlertDialogBuilder.clearData();
        if (!TextUtils.isEmpty(comment.getText())) {

            mAlertDialogBuilder.addItem(AppState.getStringRes(R.string.copy_has_blank), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    YXCompat.clipboardCopyText(TeamSnsFeedDetailActivity.this, comment.getText());
                }
            });
        }
        if (!TeamsnsUtil.equals(comment.getUid(), NimKit.getAccount())) {
            addDeleteMenu(mAlertDialogBuilder, comment);
        }

        mAlertDialogBuilder.show();
    }

    private boolean canRemove(TSComment comment) {
        return TeamsnsUtil.canRemove(comment, feed);
    }

    /**
     * The comment input bar. onSend posts the text as a comment or a reply, using the reply target
     * the helper holds.
     */
    private CommonInputHelper inputHelper = new CommonInputHelper() {
        @Override
        protected boolean onSend(String text) {

            // Text that fails the length check shows a toast and returns false; true is returned
            // only after a request has been sent.
            if (WorksnsUtil.checkPostTextLengthValide(text)) {
                if (feed==null) return false;
                putComment(text, feed.getId(), mReplyUid, mReplyCommentId);

                return true;
            } else {
                ToastUtils.showToast(TeamSnsFeedDetailActivity.this, R.string.byx_teamsns_post_text_overnum);
                return false;
            }
        }

        @Override
        public void onCustomStickerSelected(StickerCollectionItem item) {
        }

        @Override
        public void onStickerSelected(StickerItem item) {
        }
    };

    /**
     * Every row uses DetailCommentViewHolder, so there is exactly one view type and every row can
     * be clicked.
     */
    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int i) {
        return DetailCommentViewHolder.class;
    }


    @Override
    public boolean enabled(int i) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Of these header callbacks, only onDelete acts; it removes the feed through deleteFeed.
     */
    private SnsViewHolderEventListener eventListener = new SnsViewHolderEventListener() {
        @Override
        public void onComment() {

        }

        @Override
        public void onCommentButtonClick(TSComment comment, int position, int commentPosition) {
        }

        @Override
        public void onForwardItemClick(TSFeed feedItem, TeamsnsViewHolder.ForwardType type, Object... extras) {
        }

        @Override
        public boolean onInfoLongClicked(String text, int position) {
            return false;
        }

        @Override
        public void onDelete(TSFeed feed) {
            deleteFeed(feed);
        }
    };

    /**
     * Builds the long-press sheet: nothing is shown for a null comment or one with empty text.
     * Otherwise the sheet has a copy item, plus a delete item for comments whose uid differs from
     * the current account and that addDeleteMenu allows.
     */
    private void doLongClickCommentAction(final TSComment comment) {
        if (comment == null)
            return;

        if (TextUtils.isEmpty(comment.getText())) {
            return;
        }

        ActionSheetDialog popAction = new ActionSheetDialog(this);

        if (!TextUtils.isEmpty(comment.getText())) {
            popAction.addItem(this.getString(R.string.copy_has_blank), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    YXCompat.clipboardCopyText(TeamSnsFeedDetailActivity.this, comment.getText());
                }
            });
        }

        if (!TeamsnsUtil.equals(comment.getUid(), NimKit.getAccount())) {
            addDeleteMenu(popAction, comment);
        }

        popAction.show();
    }

    private void resetComment() {

        inputHelper.clearInput(false, -1);
        replyUid = 0;

    }

    /**
     * Set once the target comment of a comment launch has been located; while it is false during
     * such a launch, list refreshes are held back so the list does not redraw at each page.
     */
    private boolean findSelectPosition = false;

    private void adjustListPosition(final int position, final int top) {
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                TeamSnsFeedDetailActivity.this.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.top;
                int[] location = new int[2];
                mInputView.getLocationOnScreen(location);
                int viewHeight = location[1] - statusBarHeight
                        - TeamSnsFeedDetailActivity.this.getSupportActionBar().getHeight();
                mListView.getRefreshableView().setSelectionFromTop(position + 2,
                        viewHeight - top);
            }
        }, 300);
    }

    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Handles protocol replies by action code. Each branch checks the payload type before casting
     * it, and the post and delete branches dismiss the loading dialog shown when their request was
     * sent.
     */
    @Override
    public void onReceiveRemote(Remote remote) {

        if (remote == null) {
            return;
        }

        switch (remote.getAction()) {

            case 2034:
                LoadingDialog.dismiss();
                if (remote.getPayload() != null && remote.getPayload() instanceof TSRemoveFeedTrans) {
                    TSRemoveFeedTrans trans = (TSRemoveFeedTrans) remote.getPayload();
                    // The screen closes only when the removed feed's id matches the shown feed; a
                    // finish without setResult gives the caller RESULT_CANCELED.
                    if (trans.isSuccess() && trans.getReqData() instanceof TSRemoveFeedReqInfo) {
                        TSRemoveFeedReqInfo reqInfo = (TSRemoveFeedReqInfo) trans.getReqData();
                        if (reqInfo.getFeedId().longValue() == feed.getId().longValue()) {
                            finish();
                        }
                    }
                }
                break;


            case 2038:
                LoadingDialog.dismiss();
                if (remote.getPayload() != null && remote.getPayload() instanceof TSRemoveCommentTrans) {
                    TSRemoveCommentTrans trans = (TSRemoveCommentTrans) remote.getPayload();
                    if (trans.isSuccess() && trans.getReqData() instanceof TSRemoveCommentReqInfo) {
                        TSRemoveCommentReqInfo reqInfo = (TSRemoveCommentReqInfo) trans.getReqData();
                        deleteCommentUpdateUI(reqInfo.getFeedId(), reqInfo.getId());
                    }
                }
                break;

            case 2036:
                if (remote.getPayload() != null && remote.getPayload() instanceof TSPutSmileTrans) {
                    TSPutSmileTrans trans = (TSPutSmileTrans) remote.getPayload();
                    if (trans.isSuccess()) {

                        boolean hit = trans.getReqData() instanceof TSPutSmileReqInfo;
                    }
                }
                break;

            case 2039:
                if (remote.getPayload() != null && remote.getPayload() instanceof TSRemoveSmileTrans) {
                    TSRemoveSmileTrans trans = (TSRemoveSmileTrans) remote.getPayload();
                    if (trans.isSuccess()) {

                        boolean hit = trans.getReqData() instanceof TSRemoveSmileReqInfo;

                        if (hit) {
                            final TSRemoveSmileReqInfo reqInfo = (TSRemoveSmileReqInfo) trans.getReqData();
                        }
                    }
                }
                break;

            case 2035:
                LoadingDialog.dismiss();
                if (remote.getPayload() != null && remote.getPayload() instanceof TSPutCommentTrans) {
                    TSPutCommentTrans trans = (TSPutCommentTrans) remote.getPayload();
                    if (trans.isSuccess() && trans.getResData() instanceof TSPutCommentResInfo) {
                        TSPutCommentResInfo resInfo = (TSPutCommentResInfo) trans.getResData();
                        TSPutCommentReqInfo trqInfo = (TSPutCommentReqInfo) trans.getReqData();
                        TSComment comment = resInfo.getComment();

                        if (comment != null) {
                            addCommentUpdateUI(comment.getFeedId(), comment);
                            // The input is cleared only after the server returns the new comment,
                            // passing the reply comment id taken from the original request.
                            inputHelper.clearInput(true, trqInfo.getReplyCommentId());
                        }
                    }
                }
                break;

            case 2037:

                // Cleared first so that a later pull can send a new request even if this reply
                // failed.
                mIsLoadingMore = false;
                // For comment launches, the refresh indicator stays on until adjustListPosition
                // finds the target and ends it.
                if (!isComment) mListView.onRefreshComplete();
                if (remote.getPayload() != null && remote.getPayload() instanceof TSGetCommentListTrans) {

                    TSGetCommentListTrans trans = (TSGetCommentListTrans) remote.getPayload();
                    if (trans.isSuccess() && trans.getResData() instanceof TSGetCommentListResInfo) {
                        if (trans.getReqData() instanceof TSGetCommentListReqInfo) {

                            TSGetCommentListResInfo resInfo = (TSGetCommentListResInfo) trans.getResData();
                            TSGetCommentListReqInfo reqInfo = (TSGetCommentListReqInfo) trans.getReqData();
                            // A request time below Long.MAX_VALUE is passed as the load-more flag.
                            handleCommentListBack(resInfo.getTexts(), reqInfo.getTime() < Long.MAX_VALUE);

                        }
                    } else {
                        mListView.onRefreshComplete();
                    }
                } else {
                    mListView.onRefreshComplete();
                }
                break;
        }
    }

    /**
     * An empty or null page ends the refresh indicator and stops the paging loop of
     * adjustListPosition. A non-empty page is reversed and put in front of the existing comments,
     * keeping the front element as the oldest loaded cursor.
     */
    private void handleCommentListBack(ArrayList<TSComment> comments, boolean isLoadMore) {

        if (comments == null || comments.isEmpty()) {
            adapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
            return;
        }

        TeamsnsUtil.reverseList(comments);
        feed.getComments().getTexts().addAll(0, comments);

        if ((findSelectPosition) || (!isComment)) {
            adapter.notifyDataSetChanged();
        }
        adjustListPosition();
    }

    /**
     * Shows a loading dialog that the comment-post branch of onReceiveRemote dismisses when the
     * reply arrives.
     */
    public void putComment(String msg, long feedId, long replyUid, long commentId) {

        LoadingDialog.show(this, AppState.getStringRes(R.string.auto_gen_stringid322));
        TeamsnsProtocol.getInstance().postFeedComment(feedId, msg, replyUid, commentId);
    }

    /**
     * Comment tap handling. Without a url, tapping your own comment opens a sheet that may hold a
     * delete item, and tapping anyone else's starts a reply. With a url, the sheet first offers to
     * open the link in CommonWebView, then offers delete for your own comment or reply for anyone
     * else's.
     */
    public CommonListController.ICommentAction mCommentAction = new CommonListController.ICommentAction() {
        @Override
        public void onCommentClick(final TSComment comment, TSFeed feed, final int commentPosition, final int position, final String url) {
            if (TextUtils.isEmpty(url)) {

                if (TeamsnsUtil.equals(comment.getUid(), NimKit.getAccount())) {
                    ActionSheetDialog popAction = new ActionSheetDialog(TeamSnsFeedDetailActivity.this);

                    addDeleteMenu(popAction, comment);
                    popAction.show();
                } else {
                    handleReplyAction(comment, commentPosition);
                }

            } else {
                ActionSheetDialog popAction = new ActionSheetDialog(TeamSnsFeedDetailActivity.this);

                popAction.addItem(AppState.getStringRes(R.string.auto_gen_stringid324), new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        CommonWebView.start(TeamSnsFeedDetailActivity.this, url);
                    }
                });

                if (TeamsnsUtil.equals(comment.getUid(), NimKit.getAccount())) {
                    addDeleteMenu(popAction, comment);
                } else {
                    popAction.addItem(AppState.getStringRes(R.string.feedback), new ActionSheetDialog.ActionItemListener() {
                        @Override
                        public void onClick() {
                            // The reply starts 50 ms after the sheet item is clicked, not inside
                            // the click callback.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handleReplyAction(comment, commentPosition);
                                }
                            }, 50);
                        }
                    });
                }

                popAction.show();
            }
        }

        private void handleReplyAction(final TSComment comment, final int commentPosition) {
            // Opens the input bar aimed at this comment, then scrolls after 50 ms so that the
            // replied-to row stays in view.
            inputHelper.showViewWithReply(comment, 0, feed);

            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.getRefreshableView().setSelection(commentPosition);
                }
            }, 50);
        }

        @Override
        public void onCommentLongClick(TSComment comment, TSFeed feed, final int commentPosition, final int position) {
            doLongClickCommentAction(comment);
        }

    };

    /**
     * Receives the result of fetching the feed: success replaces feed and rebuilds the list
     * through processSuccess, failure or timeout shows the fail view, and a deleted feed returns
     * RESULT_OK and closes.
     */
    private GetFeedHelper getFeedHelper = new GetFeedHelper(this) {

        @Override
        protected void postProcess(boolean success, TSFeed feed) {
            if (success) {
                TeamSnsFeedDetailActivity.this.feed = feed;
                processSuccess();
            } else {
                showFailView();

            }
        }

        @Override
        protected void processTimeOut() {
            showFailView();
        }

        @Override
        public void preProcess() {
        }

        @Override
        protected boolean onHaveBeenKickedOff() {
            return true;
        }

        @Override
        protected void onFeedHaveBeDeleted() {
            Intent intent = new Intent();

            setResult(RESULT_OK, intent);
            finish();
        }


    };

    /**
     * Removes the first comment whose id matches and decreases the count by one. The method
     * returns right after the removal because the loop bound was cached before any removal.
     * Results for a different feed, or ids not found, change nothing.
     */
    private void deleteCommentUpdateUI(long feedId, long id) {
        if (feed == null || feed.getId() != feedId) {
            return;
        }
        final List<TSComment> data = feed.getComments().getTexts();
        int length = data.size();
        for (int i = 0; i < length; i++) {

            if ((data.get(i)).getId() == id) {
                data.remove(i);
                feed.setTextCommentCount(feed.getTextCommentCount() - 1);
                notifyDataSetChanged();
                return;
            }
        }

    }

    /**
     * Shows a loading dialog and requests removal. The reply is handled by the TSRemoveFeedTrans
     * branch of onReceiveRemote, which closes this screen when the ids match.
     */
    public void deleteFeed(TSFeed feed) {
        if (feed == null) {
            return;
        }
        LoadingDialog.show(this, AppState.getStringRes(R.string.auto_gen_stringid312));
        TeamsnsProtocol.getInstance().removeFeed(feed.getId());
    }

    /**
     * Adds a delete item only when TeamsnsUtil.canRemove allows it for this comment and feed. The
     * click goes ahead only when NetworkUtils2.checkNetworkBroken returns true, then sends the
     * delete, whose reply arrives in the TSRemoveCommentTrans branch.
     */
    private void addDeleteMenu(ActionSheetDialog popAction, final TSComment comment) {

        if (TeamsnsUtil.canRemove(comment, feed)) {
            popAction.addItem(AppState.getStringRes(R.string.auto_gen_stringid323), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    if (!NetworkUtils2.checkNetworkBroken(TeamSnsFeedDetailActivity.this)) {
                        return;
                    }
                    LoadingDialog.show(TeamSnsFeedDetailActivity.this, AppState.getStringRes(R.string.auto_gen_stringid312));
                    TeamsnsProtocol.getInstance().deleteFeedComment(comment.getFeedId(), comment.getId());
                }
            });
        }
    }

    private boolean mIsLoadingMore = false;

    /**
     * Appends the new comment at the end of the list and raises the count by one, but only when it
     * belongs to the shown feed.
     */
    private void addCommentUpdateUI(long feedId, TSComment comment) {

        if (feed == null || comment == null) {
            return;
        }
        if (feedId == feed.getId()) {
            feed.getComments().getTexts().add(comment);
            feed.setTextCommentCount(feed.getTextCommentCount() + 1);
            notifyDataSetChanged();
        }
    }

    /**
     * Both calls are needed, because the header shows data rendered from the feed while the
     * adapter shows the comment rows.
     */
    private void notifyDataSetChanged() {
        teamSnsFeedController.refreshForDetail(feed, 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the index of the first comment with the given id. It returns -1
     * when the feed, its comments or the text list is null, or when no comment matches;
     * adjustListPosition treats -1 as a signal to load another page.
     */
    private static int findCommentIndex(long commentId, TSFeed feed) {

        if (feed == null) {
            return -1;
        }

        if (feed.getComments() == null) {
            return -1;
        }

        if (feed.getComments().getTexts() == null) {
            return -1;
        }

        List<TSComment> comments = feed.getComments().getTexts();

        int length = comments.size();
        for (int i = 0; i < length; i++) {

            if (comments.get(i).getId() == commentId) {
                return i;
            }
        }

        return -1;
    }

    private void updateLikeListMargin() {
    }
}
