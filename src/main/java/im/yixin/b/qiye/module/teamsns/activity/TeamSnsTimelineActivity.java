package im.yixin.b.qiye.module.teamsns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.teamsns.cache.FeedListCache;
import im.yixin.b.qiye.module.teamsns.logic.TopicController;
import im.yixin.b.qiye.module.teamsns.model.FeedDraft;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.network.http.req.TSGetFeedListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetFeedListTrans;
import im.yixin.b.qiye.network.http.trans.TSPutFeedTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

/**
 * Main feed timeline. It shows all feeds, the user's own header, the topic panel and the
 * unread-message banner.
 */
public class TeamSnsTimelineActivity extends BaseTimelineActivity {

    /**
     * Unread counts above this are shown as "99+". For example, 150 unread shows "99+" and 42
     * shows "42".
     */
    public static final int MAX_MSG_COUNT = 99;
    public static final String PARAMS_UNREAD_INFO = "params_unread_info";

    public static void launch(Context context) {
        Intent intent = new Intent();
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance and closes activities stacked
        // above it, instead of opening a second timeline.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, TeamSnsTimelineActivity.class);
        context.startActivity(intent);
    }

    public static void launch(Context context, int unreadCount) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PARAMS_UNREAD_INFO, unreadCount);
        intent.setClass(context, TeamSnsTimelineActivity.class);
        context.startActivity(intent);
    }

    private TextView mNameTextView;
    private HeadViewInfoClick mHeadViewInfoClick = new HeadViewInfoClick();
    private View mEmptyView = null;
    private int mUnReadCount = 0;
    protected TopicController mTopicController;

    private HeadImageView mNewFeedImage;
    private TextView mNewFeedNumText;
    private ViewStub mNewFeedLayout;

    @Override
    protected void getCustomIntentData(Intent intent) {
        // Only whether this is positive matters. The number shown is always read from
        // TeamsnsMsgCountManager.
        mUnReadCount = intent.getIntExtra(PARAMS_UNREAD_INFO, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.trackEvent(Events.EventType.EnterWorkmoments, null);

        if (mUnReadCount > 0) {
            updateUnreadMsgUI();
        }

    }

    @Override
    protected void installListHeadView() {
        // Passing the list as parent while not attaching lets the header's root layout params be
        // resolved against the list.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.teamsns_feed_list_header, mListView.getRefreshableView(), false);
        // Views inside the stub exist only after it is inflated. mNewFeedImage and mNewFeedNumText
        // stay null until then.
        mNewFeedLayout = (ViewStub) mHeadView.findViewById(R.id.new_feed_layout);
        mNewFeedLayout.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                mNewFeedImage = (HeadImageView) view.findViewById(R.id.new_feed_head_image);
                mNewFeedNumText = (TextView) view.findViewById(R.id.new_feed_num_text);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMessageBox(view);
                    }
                });
                // The inflated banner is registered with the list as its tips view.
                mListView.setmTipsView(view);
            }
        });

        mNameTextView = (TextView) mHeadView.findViewById(R.id.nameTextView);
        HeadImageView headImageView = (HeadImageView) mHeadView.findViewById(R.id.imageViewHead);
        ImageView imageViewBackground = (ImageView) mHeadView.findViewById(R.id.imageViewBackground);
        mActionBarMask = mHeadView.findViewById(R.id.actionbar_mask);
        mHeaderContent = mHeadView.findViewById(R.id.feedListViewHeader);

        headImageView.loadAccount(NimKit.getAccount());
        imageViewBackground.setImageResource(R.drawable.byx_teamsns_headview_bg);
        mNameTextView.setText(SessionNames.getSessionTitle(NimKit.getAccount(), SessionTypeEnum.P2P));

        mListView.getRefreshableView().addHeaderView(mHeadView);

        mNameTextView.setOnClickListener(mHeadViewInfoClick);
        headImageView.setOnClickListener(mHeadViewInfoClick);

        mTopicController = new TopicController(mHeadView.findViewById(R.id.topic_list_panel), mListView);
        mTopicController.setContainerLineView(mHeadView.findViewById(R.id.topic_container_line));
    }

    @Override
    protected void customHeadViewLogic() {
        // mTopicController is only assigned in installListHeadView, so this may run while it is
        // still null.
        if (mTopicController != null) {
            mTopicController.init();
        }
    }

    @Override
    public boolean isMainPage() {
        return true;
    }

    @Override
    public boolean shouldLoadCache() {
        return true;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        super.onReceiveRemote(remote);
        if (remote == null) {
            return;
        }

        switch (remote.getAction()) {
            // Unread message count changed, so the banner is refreshed.
            case 2040:
                updateUnreadMsgUI();
                break;
            case 2032:
                // Refresh stops before the payload is checked, so a bad or foreign payload still
                // ends the spinner.
                stopRefresh();
                if (remote.getPayload() != null && remote.getPayload() instanceof TSGetFeedListTrans) {
                    TSGetFeedListTrans res = (TSGetFeedListTrans) remote.getPayload();
                    if (res.isSuccess() && res.getResData() instanceof TSGetFeedListResInfo && res.getReqData() instanceof TSGetFeedListReqInfo) {
                        TSGetFeedListResInfo resdata = (TSGetFeedListResInfo) res.getResData();
                        TSGetFeedListReqInfo reqdata = (TSGetFeedListReqInfo) res.getReqData();

                        //过滤话题数据
                        if (reqdata.getTopicId() == 0) {
                            this.handleFeedListBack(resdata.getFeeds(), reqdata.getTime() != 0);

                            //保存第一页列表数据
                            if (reqdata.getTime() == 0) {
                                // Only the first page (time 0) is cached. Each refresh overwrites
                                // the cache, so later pages never enter it.
                                FeedListCache.getInstance().saveFeedList(resdata.getFeeds());
                            }
                        }

                        // The unread feed count is cleared on every successful 2032 reply,
                        // including topic-filtered ones that were not shown.
                        TeamsnsMsgCountManager.getInstance().clearFeedUnread();
                        notifyUI(3000, 3005, null);

                    } else {
                        ToastUtils.showToast(this, R.string.download_picture_fail);
                    }
                }
                break;
            case 2046:
                // Topic list replies are forwarded to the header's topic panel. They can come from
                // the pull-down refresh here.
                if (mTopicController != null) {
                    mTopicController.onReceiveRemote(remote);
                }
                break;
            case 2049:
                if (remote.getPayload() instanceof FeedDraft) {
                    FeedDraft draft = (FeedDraft) remote.getPayload();
                    // A posted draft is shown at the top at once, as a feed. The list is scrolled
                    // to position 0 so it is visible.
                    feeds.add(0, draft.toTSFeed());
                    notifyDataSetChanged();
                    mListView.getRefreshableView().setSelection(0);
                }
                break;
            case 2031:
                // The server took a post (its draft is gone): the first page is loaded again as a post refresh.
                if (remote.getPayload() instanceof TSPutFeedTrans && ((TSPutFeedTrans) remote.getPayload()).isSuccess()) {
                    doRequestOnPullDown(true);
                }
                break;
            case 3004:
                // A ViewStub forwards visibility to its inflated view, so this hides the banner
                // once it has been shown.
                mNewFeedLayout.setVisibility(View.GONE);
                TeamsnsMsgCountManager.getInstance().clearMsgUnread();
                break;
            default:
                break;
        }
    }

    public void updateUnreadMsgUI() {

        int msgUnreadCount = TeamsnsMsgCountManager.getInstance().getMsgUnreadCount();
        if (msgUnreadCount > 0) {
            // Clamped for display. The "+" suffix below is decided from the unclamped count.
            mUnReadNotificationNum = Math.min(msgUnreadCount, MAX_MSG_COUNT);
            // Making the stub visible inflates it on first use, which fires onInflate and sets
            // mNewFeedImage and mNewFeedNumText. This must come before they are used.
            mNewFeedLayout.setVisibility(View.VISIBLE);
            mNewFeedImage.loadAccount(TeamsnsMsgCountManager.getInstance().getLastMsgAccount());
            mNewFeedNumText.setText(getString(R.string.teamsns_new_feed_num, mUnReadNotificationNum + (msgUnreadCount > MAX_MSG_COUNT ? "+" : "")));
            // Each call that finds unread messages adds another 35dp to the list's cover height.
            mListView.addCoverViewHeight(DensityUtils.dpToPx(35.0f));
        }

    }

    @Override
    protected String doRequestOnPullUp(long more_feed_switch) {
        // Topic id 0 asks for the unfiltered list, so the reply passes the topic filter in
        // onReceiveRemote.
        TeamsnsProtocol.getInstance().requestFeedList(more_feed_switch, 0, false);
        return "";
    }

    @Override
    protected String doRequestOnPullDown(boolean isSilent) {
        // A pull-down reloads the first page and the topic list together. The topic reply arrives
        // as action 2046.
        TeamsnsProtocol.getInstance().requestFeedList(0, 0, isSilent);
        TeamsnsProtocol.getInstance().getFeedTopicsList();
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.teamsns_menu, menu);

        initPostMenu(menu.findItem(R.id.action_post));

        return super.onCreateOptionsMenu(menu);
    }

    private void initPostMenu(MenuItem item) {

        View postView = LayoutInflater.from(this).inflate(R.layout.byx_teamsns_actionbar_btn, null);
        this.mActionPostView = (ImageView) postView.findViewById(R.id.team_action_bar_image_view);
        mActionPostView.setBackgroundResource(R.drawable.byx_teamsns_post_white);
        MenuItemCompat.setActionView(item, postView);
        mActionPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamsnsPostActivity.start(TeamSnsTimelineActivity.this);
            }
        });

    }


    @Override
    protected void changeToBlankView() {
        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(this).inflate(R.layout.worksns_list_empty_view, null);
            mListView.getRefreshableView().addFooterView(mEmptyView);
            if (null != mFootView && mFootView.getVisibility() == View.VISIBLE) {
                mFootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void removeFootView() {
        if (mEmptyView != null) {
            mListView.getRefreshableView().removeFooterView(mEmptyView);
            mEmptyView = null;
        }
    }

    private final class HeadViewInfoClick implements View.OnClickListener {
        @Override
        public void onClick(View sender) {

            // The header opens the current user's own person list, with the account converted to a
            // numeric id.
            TeamSnsPersonListActivity.start(TeamSnsTimelineActivity.this, TeamsnsUtil.convertUserId(NimKit.getAccount()));

        }
    }

    private void resetListViewHeadHeight() {
        if (mListView == null) {
            return;
        }

        mListView.getCover().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mListView.getCover().getViewTreeObserver().removeOnPreDrawListener(this);
                mListView.resetView();
                return false;
            }
        });
    }
}
