/*
 * Binds one TSFeed to either a timeline list row or the header of the feed detail screen, and
 * handles the taps made on that view. The mode depends only on whether initView received an
 * adapter: with one, the controller acts as a list row that shows the draft send and retry state,
 * the like names and the comment list; without one, it draws a grid of liker avatars. The expected
 * order of calls is setContext, then initView, then refresh or refreshForDetail for each feed
 * bound. Each refresh replaces currentFeed and position, and every click listener reads those
 * fields at click time. A like tap updates the local feed at once and redraws, while the text
 * comment list is drawn by CommonListController, which calls back into mCommentAction.
 */
package im.yixin.b.qiye.module.teamsns.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.teamsns.activity.BaseTimelineActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsDetailPreHandlerActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsFeedDetailActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsPersonListActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamsnsTopicListActivity;
import im.yixin.b.qiye.module.teamsns.cache.FeedDraftCache;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.model.TSSmile;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.util.TeamSnsNickSpan;
import im.yixin.b.qiye.module.teamsns.util.TeamSnsNickSpanForDetail;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.teamsns.util.WorkgroupSpannableOnTouchListener;
import im.yixin.b.qiye.module.teamsns.util.YXCompat;
import im.yixin.b.qiye.module.teamsns.widget.CommentSpan;
import im.yixin.b.qiye.module.teamsns.widget.FlowLayout;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.List;

public class TeamsnsFeedController {

    /**
     * Filled lazily by ensureActivity from context. It stays null when context is not a
     * BaseTimelineActivity, so the comment input, reply and comment delete paths need a timeline
     * activity as context.
     */
    private BaseTimelineActivity mTimelineActivity = null;
    /**
     * Set once by setContext. Later calls never replace it.
     */
    protected Context context;

    protected LinearLayout contentContainerView;

    /**
     * Rebuilt on every handleFeedContent, so the main-page long click always reaches the helper
     * for the feed bound last.
     */
    private FeedContentHelper contentInflater;

    // relevant to controller
    private BaseListAdapter adapter;

    protected TextView commentTextView;
    private HeadImageView headImageView;
    private TextView feedNameTextView;
    private TextView feedTimeTextView;
    protected TextView feedDeleteTextView;
    protected View likeActionLayout;
    protected TextView commentLikeIconTextView;
    protected View commentLikeLayout;
    private View view;
    protected TextView likeTextView;
    protected ImageView likeImageView;
    /**
     * Holds the like or unlike transaction from the most recent tap and is overwritten on each
     * tap.
     */
    private HttpTrans mHttpTrans;
    /**
     * May be null. The delete and detail-comment paths check for null before calling it.
     */
    private SnsViewHolderEventListener eventListener;
    protected View commentListDivLine; // 评论列表与赞列表之间的线
    protected ViewGroup mCommentLayout; //所有赞、评论组成的列表布局
    protected ViewGroup mCommentListLayout;// 评论列表布局
    /**
     * Found only in the detail branch of initView, so it is null on the main page.
     */
    protected View mDetailLikePanel;
    protected TextView mCommentListView;// 具体评论列表
    protected LinearLayout mTopicsLayout;// 话题列表
    protected TextView mTopicText;
    protected View mStickTopView;

    protected FlowLayout mDetailLikeListContainer; //detail布局

    /**
     * Shared by every liker avatar. It reads the uid from the view tag that
     * handleDetailFeedLikeList sets as a Long.
     */
    protected HeadImageClick mLikeHeadClick = new HeadImageClick();
    /**
     * Index of this row in the adapter, used for the comment input and for list scrolling.
     */
    private int position;

    /**
     * resendTextView, sendingProgressbar and failImageView are found only on the main page, so
     * every use of them sits behind isMainPage.
     */
    protected TextView resendTextView;
    protected ProgressBar sendingProgressbar;
    protected ImageView failImageView;

    /**
     * Replaced on each refresh. Listeners created earlier read this field at click time, so a
     * recycled row acts on the feed that was bound to it last.
     */
    private TSFeed currentFeed;

    private TeamsnsViewHolder mHolder = null;

    /**
     * Binds a list row in a fixed order: header and draft state, then the content body with its
     * topics, then likes and comments. The long click is registered only on the main page.
     */
    public void refresh(Object feed, int position, TeamsnsViewHolder mHolder) {
        this.mHolder = mHolder;
        currentFeed = (TSFeed) feed;
        this.position = position;
        handleFeedInfo();
        handleFeedContent();
        handleFeedLikeComment();
        if (isMainPage()) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // contentInflater is read when the long click happens, not when the listener
                    // is created, so it targets the helper built by the latest refresh.
                    contentInflater.outerLongClick();
                    return true;
                }
            });
        }
    }

    /**
     * Does nothing on the main page, because mDetailLikePanel and mDetailLikeListContainer exist
     * only in detail mode. Instead of a likes line and comment list, it draws the liker avatar
     * grid.
     */
    public void refreshForDetail(Object feed, int position) {
        if (isMainPage()) {
            return;
        }
        currentFeed = (TSFeed) feed;
        this.position = position;
        handleFeedInfo();
        handleFeedContent();
        handleDetailFeedLikeList();
    }

    /**
     * Clears the container before adding views, so binding again does not duplicate avatars. Each
     * liker gets a fixed 32 dp square avatar, tagged with its uid for mLikeHeadClick. With no
     * likers, the whole panel is hidden.
     */
    private void handleDetailFeedLikeList() {
        List<TSSmile> smiles = currentFeed.getComments().getSmiles();
        if (TeamsnsUtil.listEmpty(smiles)) {
            mDetailLikePanel.setVisibility(View.GONE);
        } else {
            mDetailLikePanel.setVisibility(View.VISIBLE);
            mDetailLikeListContainer.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dip2px(32), DensityUtils.dip2px(32));
            for (int i = 0; i < smiles.size(); i++) {
                HeadImageView headImageView = new HeadImageView(context);
                long uid = smiles.get(i).getUid();
                headImageView.loadBuddyAvatar("" + uid);
                // The uid is boxed to Long here. HeadImageClick casts the tag back to Long, so a
                // tag of any other type would throw ClassCastException.
                headImageView.setTag(uid);
                headImageView.setOnClickListener(mLikeHeadClick);
                mDetailLikeListContainer.addView(headImageView, params);
            }
        }
    }

    /**
     * True exactly when initView was given a null adapter. isMainPage is its exact opposite.
     */
    public boolean isDetailPage() {
        return adapter == null;
    }

    public boolean isMainPage() {
        return adapter != null;
    }

    /**
     * Must run before any refresh, because it caches every view that the handle methods touch. On
     * the main page it wires a two-step retry: tapping the fail icon only swaps it for the resend
     * label, and tapping that label shows the progress bar and posts the feed again.
     */
    public void initView(View view, final BaseListAdapter adapter, SnsViewHolderEventListener eventListener) {
        this.view = view;
        this.adapter = adapter;
        this.eventListener = eventListener;

        // top info content
        headImageView = (HeadImageView) view.findViewById(R.id.imageViewHead);
        feedNameTextView = (TextView) view.findViewById(R.id.feedNameTextView);
        feedTimeTextView = (TextView) view.findViewById(R.id.feedTimeTextView);
        // middle feed content
        contentContainerView = (LinearLayout) view.findViewById(R.id.commonFeedContentView);
        // delete
        feedDeleteTextView = (TextView) view.findViewById(R.id.feedDeleteTextView);
        // like | comment action
        likeActionLayout = view.findViewById(R.id.like_layout);
        likeTextView = (TextView) view.findViewById(R.id.like_text);
        likeImageView = (ImageView) view.findViewById(R.id.like_image);
        commentTextView = (TextView) view.findViewById(R.id.publicCommentActionLayout);
        // like | comment content
        commentLikeIconTextView = (TextView) view.findViewById(R.id.comment_like_text);
        commentLikeLayout = view.findViewById(R.id.commentLikesLayout);

        mCommentLayout = (ViewGroup) view.findViewById(R.id.comment_like_layout);
        commentListDivLine = view.findViewById(R.id.comment_div_line);
        mCommentListLayout = (ViewGroup) view.findViewById(R.id.comment_list_layout);
        mCommentListView = (TextView) view.findViewById(R.id.comment_list_view);

        mTopicsLayout = (LinearLayout) view.findViewById(R.id.feed_tag_layout);
        mTopicText = (TextView) view.findViewById(R.id.tag_view);

        mStickTopView = view.findViewById(R.id.teamsns_stick_top_text);

        if (isMainPage()) {
            sendingProgressbar = (ProgressBar) view.findViewById(R.id.teamsns_sending_progressbar);
            resendTextView = (TextView) view.findViewById(R.id.teamsns_resend_textview);
            failImageView = (ImageView) view.findViewById(R.id.teamsnn_fail_imageview);

            failImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    failImageView.setVisibility(View.GONE);
                    resendTextView.setVisibility(View.VISIBLE);
                }
            });

            resendTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendingProgressbar.setVisibility(View.VISIBLE);
                    resendTextView.setVisibility(View.GONE);
                    failImageView.setVisibility(View.GONE);

                    // Reposts from currentFeed as it stands at click time, passing its text,
                    // images, shared URL, topics and draft id.
                    TeamsnsProtocol.getInstance().postFeed(currentFeed.getFeedContent().getText(),
                            currentFeed.getFeedContent().getImages(), currentFeed.getFeedContent().getUrlshare(),
                            currentFeed.getTopics(), currentFeed.getDraftId());
                }
            });

        } else {
            mDetailLikePanel = view.findViewById(R.id.smile_layout_panel);
            mDetailLikeListContainer = (FlowLayout) view.findViewById(R.id.detail_like_list_container);
        }
    }

    /**
     * A feed whose id is 0 or less is treated as a draft throughout this class. On the main page a
     * draft shows the progress bar while FeedDraftCache reports it as sending, and the fail icon
     * otherwise. A feed with a positive id hides all three indicators. For example, id 0 with a
     * draft that is not sending shows only the fail icon.
     */
    protected void handleFeedInfo() { // head
        if (isMainPage()) {
            if (currentFeed.getId() <= 0) {
                if (FeedDraftCache.getInstance().isDraftSending(currentFeed.getDraftId())) {
                    sendingProgressbar.setVisibility(View.VISIBLE);
                    resendTextView.setVisibility(View.GONE);
                    failImageView.setVisibility(View.GONE);
                } else {
                    sendingProgressbar.setVisibility(View.GONE);
                    resendTextView.setVisibility(View.GONE);
                    failImageView.setVisibility(View.VISIBLE);
                }
            } else {
                sendingProgressbar.setVisibility(View.GONE);
                resendTextView.setVisibility(View.GONE);
                failImageView.setVisibility(View.GONE);
            }
        }

        // The uid string feeds the avatar, the display name and the ownership check in
        // canRemoveFeed.
        String uid =String.valueOf(currentFeed.getUid());
        headImageView.loadBuddyAvatar(uid);
        feedNameTextView.setText(TeamsnsUtil.getUserName("" + currentFeed.getUid()));

        // Both the avatar and the name route through userInfoClick using the uid read when tapped.
        headImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userInfoClick(currentFeed.getUid());
            }
        });

        feedNameTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userInfoClick(currentFeed.getUid());
            }
        });
        long time = currentFeed.getCreateTime();
        feedTimeTextView.setText(DateUtils.formatMessageTime(time));

        if (currentFeed.getId() <= 0 || canRemoveFeed(uid)) {

        }

        // Each branch sets visibility explicitly because row views are reused. A draft always gets
        // a delete action that removes the draft. A posted feed shows delete only when its author
        // is the logged-in account.
        if (currentFeed.getId() <= 0) {
            feedDeleteTextView.setVisibility(View.VISIBLE);
            feedDeleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteFeedDraftConfirm();
                }
            });
        } else if (canRemoveFeed(uid)) {
            feedDeleteTextView.setVisibility(View.VISIBLE);
            feedDeleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteFeedConfirm();
                }
            });
        } else {
            feedDeleteTextView.setVisibility(View.GONE);
        }

        // findViewById returns null when the layout has no such view, hence the check. The pin
        // marker appears only on the main page and only when isTop is set.
        if (mStickTopView != null) {
            if (isMainPage()) {
                mStickTopView.setVisibility(!currentFeed.isTop ? View.GONE : View.VISIBLE);
            } else {
                mStickTopView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the destination screen from the hosting activity. The main timeline and the topic list
     * open the person's feed list. Another user's feed list opens that person's list, while
     * tapping the same person shown there opens the profile card. The detail activity opens the
     * person list. Any other context does nothing.
     */
    private void userInfoClick(long uid) {
        if (context instanceof BaseTimelineActivity) {
            if (((BaseTimelineActivity) context).isMainPage()) {
                TeamSnsPersonListActivity.start(context, uid);
            } else {
                if (context instanceof TeamsnsTopicListActivity) {
                    TeamSnsPersonListActivity.start(context, uid);
                } else if (isHomePageAndNotMySelf(context, "" + uid)) {
                    TeamSnsPersonListActivity.start(context, uid);
                } else {
                    ProfileCardActivity.start(context,""+uid);
                }
            }
        } else if (context instanceof TeamSnsFeedDetailActivity) {
            TeamSnsPersonListActivity.start(context, uid);
        }
    }

    /**
     * True only inside a person list whose mUid differs from the tapped uid.
     */
    private boolean isHomePageAndNotMySelf(Context mContext, String uid) {
        if (mContext instanceof TeamSnsPersonListActivity) {
            return !TeamsnsUtil.equals(((TeamSnsPersonListActivity) mContext).mUid, uid);
        }
        return false;
    }

    /**
     * Ownership is a string comparison between the logged-in account and the feed author's uid.
     */
    private boolean canRemoveFeed(final String userid) {
        return TextUtils.equals(NimKit.getAccount(), userid);
    }

    /**
     * Clears the old body and builds a new helper with the current feed, adapter, listener and
     * position. Topics are handled afterwards because the topic view sits outside the content
     * container.
     */
    protected void handleFeedContent() {
        contentContainerView.removeAllViews();
        contentInflater = new FeedContentHelper(context, contentContainerView, currentFeed, adapter, eventListener, position);
        contentInflater.inflate();
        handleTopics();
    }

    /**
     * Topics are hidden when the feed has none, or when the screen is already a topic list. Only
     * the first topic is shown. Tapping it opens that topic's list.
     */
    private void handleTopics() {
        if (TeamsnsUtil.listEmpty(currentFeed.getTopics()) || context instanceof TeamsnsTopicListActivity) {
            mTopicsLayout.setVisibility(View.GONE);
            return;
        }
        mTopicsLayout.setVisibility(View.VISIBLE);
        //TODO 目前只支持一个topics
        if (currentFeed.getTopics().size() > 0 && !TextUtils.isEmpty(currentFeed.getTopics().get(0).getName())) {
            final TSTopic topic = currentFeed.getTopics().get(0);
            mTopicText.setText(topic.getName());
            if (!(context instanceof TeamsnsTopicListActivity)) {
                mTopicsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TeamsnsTopicListActivity.start(context, topic,true);
                    }
                });
            }
        }

    }

    // commnet like
    protected void handleFeedLikeComment() {
        // showLike must run before showComment, because showComment copies commentLikeLayout's
        // visibility, which handleFeedLikeList has just set, onto the divider line.
        showLike();
        showComment();
        handleFeedAction();
    }

    /**
     * Also called straight after a like toggle, so the icon, count and names line all reflect the
     * local change. On the main page the whole like and comment block is hidden when the feed has
     * neither likes nor text comments.
     */
    private void showLike() {
        showLikeIcon();
        handleFeedLikeList();
        if (isDetailPage()) {
            handleFeedCommentList();
        }
        if (isMainPage()) {

            if (TeamsnsUtil.listEmpty(currentFeed.getComments().getSmiles()) &&
                    TeamsnsUtil.listEmpty(currentFeed.getComments().getTexts())) {
                mCommentLayout.setVisibility(View.GONE);
            } else {
                mCommentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a line of up to 11 liker names separated by ", ". allLikeCount comes from the feed's
     * count, not from the list size. For example, with a count of 15 and 11 likers loaded, all 11
     * names use TeamSnsNickSpanForDetail with the feed id, the line ends with " 等" plus the
     * formatted count of 15, and a tap off the names opens the detail screen. With 3 of 3 loaded,
     * the names use TeamSnsNickSpan and no suffix is added.
     */
    private void handleFeedLikeList() {
        List<TSSmile> likeList = currentFeed.getComments().getSmiles();
        if (likeList != null && likeList.size() > 0) {
            int allLikeCount = currentFeed.getSmileCommentCount();
            int show = Math.min(currentFeed.getComments().getSmiles().size(), 11);
            final boolean haveMoreLikePerson = allLikeCount > show;

            SpannableStringBuilder sp = new SpannableStringBuilder();
            String nick = null;
            for (int i = 0; i < show; i++) {
                if (i != 0) {
                    sp.append(", ");
                }
                nick = TeamsnsUtil.getUserName("" + likeList.get(i).getUid());
                // The span covers only the nickname, so separators and the suffix carry no span.
                int start = sp.length();
                int end = start + nick.length();
                sp.append(nick);
                if (haveMoreLikePerson) {
                    sp.setSpan(
                            new TeamSnsNickSpanForDetail(currentFeed.getId(), ""
                                    + likeList.get(i).getUid(), likeList.get(i).getUid(), context), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sp.setSpan(new TeamSnsNickSpan("" + likeList.get(i).getUid(), likeList.get(i).getUid()
                            .longValue(), context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (allLikeCount > show) {
                sp.append(" ");
                sp.append("等");
                sp.append(String.format(AppState.getStringRes(R.string.auto_gen_stringid329), allLikeCount));
            }

            // An auto-link mask of 0 stops TextView from adding its own links. LinkMovementMethod
            // lets the spans set here receive taps.
            commentLikeIconTextView.setAutoLinkMask(0);
            commentLikeIconTextView.setText(sp, TextView.BufferType.SPANNABLE);
            commentLikeIconTextView.setMovementMethod(LinkMovementMethod.getInstance());

            WorkgroupSpannableOnTouchListener.OnBlankTouchListener onBlankTouchListener = new WorkgroupSpannableOnTouchListener.OnBlankTouchListener() {
                @Override
                public void onBlankTouchUp() {
                    commentLikeIconTextView.setPressed(false);
                    if (haveMoreLikePerson) {
                        TeamSnsDetailPreHandlerActivity.launch(context, currentFeed.getId().longValue());
                    }
                }

                @Override
                public void onBlankTouchDown() {
                    commentLikeIconTextView.setPressed(true);
                }
            };

            // Set after the movement method. Its blank callbacks drive the pressed highlight and,
            // when more likers exist than are shown, the jump to the detail screen.
            WorkgroupSpannableOnTouchListener touchlis = new WorkgroupSpannableOnTouchListener(onBlankTouchListener);

            commentLikeIconTextView.setOnTouchListener(touchlis);

            commentLikeLayout.setVisibility(View.VISIBLE);
        } else {
            commentLikeLayout.setVisibility(View.GONE);
        }
    }

    private void handleFeedCommentList() {
    }

    /**
     * Expects a Long tag on the clicked view, as set in handleDetailFeedLikeList.
     */
    private final class HeadImageClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            long uid = (Long) v.getTag();
            userInfoClick(uid);
        }
    }

    /**
     * A count of zero shows a placeholder string instead of a number. The divider above the
     * comment list copies the names line's visibility, so it appears only when that line does.
     */
    private void showComment() {
        if (currentFeed.getTextCommentCount() == 0) { // 没有评论
            commentTextView.setText(AppState.getStringRes(R.string.auto_gen_stringid330));
        } else {
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setText(String.valueOf(currentFeed.getTextCommentCount()));
        }
        commentListDivLine.setVisibility(commentLikeLayout.getVisibility());

        boolean isMainPage = isMainPage();

        // Drawing of the comment list and taps on it are handled by the controller created with
        // mCommentAction.
        mCommentListController.updateList(mCommentListLayout, mCommentListView, currentFeed.getComments().getTexts(), currentFeed, position);
    }

    private void handleFeedAction() {
        handleLikeAction();
        handleCommentAction();
    }

    /**
     * The listener is found and set on every bind. On the main page a tap clears any earlier
     * input, opens the input for this row's feed and scrolls to position + 1 with the row height
     * and a remaining height of 0. In detail mode it only notifies eventListener, if one is set.
     */
    private void handleCommentAction() {
        View v = view.findViewById(R.id.comment_layout);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMainPage()) { //主页面弹出评论输入框
                    ensureActivity();
                    mTimelineActivity.mInputHelper.clearInput(false, -1);
                    // The feed is read from the activity's feeds list at this position rather than
                    // from currentFeed.
                    mTimelineActivity.mInputHelper.showView(position, mTimelineActivity.feeds.get(position));
                    mTimelineActivity.adjustListViewPosition(position + 1, TeamsnsFeedController.this.view.getHeight(), 0);
                } else {//详情页
                    if (eventListener != null) {
                        eventListener.onComment();
                    }
                }
            }
        });
    }

    /**
     * Casts context only once. If context is any other type the field stays null, and the callers
     * that dereference mTimelineActivity would then throw.
     */
    private void ensureActivity() {
        if (mTimelineActivity == null) {
            if (context instanceof BaseTimelineActivity) {
                mTimelineActivity = (BaseTimelineActivity) context;
            }
        }
    }

    /**
     * On confirm, removes the draft from the timeline activity's list, when hosted there, and then
     * deletes it from FeedDraftCache.
     */
    protected void showDeleteFeedDraftConfirm() {
        ConfirmDialog.createConfirmDialog(context, context.getString(R.string.byx_teamsns_delete_feed_dialog_title), context.getString(R.string.byx_teamsns_delete_feed_dialog_content), AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.cancel),true, new ConfirmDialog.ConfirmListener() {

            @Override
            public void doOkAction() {
                if (context instanceof BaseTimelineActivity) {
                    ((BaseTimelineActivity) context).removeFeedDraft(currentFeed.getDraftId());
                }
                FeedDraftCache.getInstance().deleteDraft(currentFeed.getDraftId(), true);
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }

    /**
     * On confirm, only forwards the feed to eventListener, and does nothing when no listener is
     * set.
     */
    protected void showDeleteFeedConfirm() {
        ConfirmDialog.createConfirmDialog(context, context.getString(R.string.byx_teamsns_delete_feed_dialog_title), context.getString(R.string.byx_teamsns_delete_feed_dialog_content), AppState.getStringRes(R.string.delete_has_blank), AppState.getStringRes(R.string.cancel),true, new ConfirmDialog.ConfirmListener() {

            @Override
            public void doOkAction() {
                if (eventListener != null) {
                    eventListener.onDelete(currentFeed);
                }
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }

    /**
     * An optimistic toggle: it sends the request, changes currentFeed at once by adding a smile
     * with the current user's uid or by calling removeLike, and redraws without waiting for the
     * response. isMySmile is read before the change, so the animation plays only when a like is
     * being added.
     */
    private void handleLikeAction() {
        likeActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isMySmile = currentFeed.isMySmile();
                if (!isMySmile) {
                    mHttpTrans = TeamsnsProtocol.getInstance().putSmile(currentFeed.getId());
                    TSSmile smile = new TSSmile();
                    smile.setFeedId(currentFeed.getId());
                    smile.setUid(TeamsnsUtil.convertUserId(NimKit.getAccount()));
                    currentFeed.addLikeComment(smile);
                } else {
                    mHttpTrans = TeamsnsProtocol.getInstance().removeSmile(currentFeed.getId(), currentFeed.getId());
                    currentFeed.removeLike();
                }
                showLike();

                if (!isMySmile) {
                    startLikeAnim(view.findViewById(R.id.like_image_move));
                }

            }
        });
    }

    /**
     * 点赞动画
     */
    public static void startLikeAnim(View animView) {
        animView.setVisibility(View.VISIBLE);

        ObjectAnimator scaleAnimA = ObjectAnimator.ofPropertyValuesHolder(animView,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.25f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.25f),
                PropertyValuesHolder.ofFloat("TranslationY", 0, -DensityUtils.dip2px(18))).setDuration(300);
        scaleAnimA.start();
    }

    /**
     * Shows the pressed drawable when the current user has liked the feed. A count of zero shows
     * the label "赞"; otherwise the count is shown, so 3 likes display "3".
     */
    private void showLikeIcon() {
        boolean isMySmile = currentFeed.isMySmile();
        Drawable img = context.getResources()
                .getDrawable(isMySmile ? R.drawable.sns_like_pressed : R.drawable.sns_like_normal);
        likeImageView.setImageDrawable(img);
        if (currentFeed.getSmileCommentCount() == 0) {
            likeTextView.setText("赞");
        } else {
            likeTextView.setVisibility(View.VISIBLE);
            likeTextView.setText(String.valueOf(currentFeed.getSmileCommentCount()));
        }
    }

    /**
     * Parses the like label as a number. A non-numeric label such as "赞" makes the parse throw,
     * and 0 is returned.
     */
    private int getCountOld() {
        String old = likeTextView.getText().toString();
        int like = 0;
        try {
            like = Integer.valueOf(old);
        } catch (Exception e) {

        }
        return like;
    }

    /**
     * Keeps the first context it receives and ignores later ones, but still tries to resolve the
     * timeline activity. It must be called before refresh, since content inflation, topics and
     * dialogs all use context.
     */
    public void setContext(Context c) {
        if (context == null) {
            context = c;
        }
        ensureActivity();
    }

    /**
     * Returns the pixel bottom of the line on which the CommentSpan holding the comment ends. It
     * returns 0 for a null comment, for text that is not Spannable or when no span matches.
     * getLayout is null before the TextView is laid out, so this must run on a measured view.
     */
    private int getCommentBottomY(TextView v, final TSComment comment) {
        CharSequence content = v.getText();
        if (comment != null && content instanceof Spannable) {
            final Spannable span = (Spannable) content;
            CommentSpan[] commentSpans = span.getSpans(0, span.length(), CommentSpan.class);
            for (CommentSpan cs : commentSpans) {
                if (cs.contains(comment)) {
                    Layout layout = v.getLayout();
                    return layout.getLineBottom(layout.getLineForOffset(span.getSpanEnd(cs)));
                }
            }
        }
        return 0;
    }

    /**
     * Does nothing for a null comment or one with blank text. Past that check the copy item is
     * always added. The delete item is offered when TeamsnsUtil.equals reports the comment's uid
     * and the account as different, and addDelete then applies its own canRemove check.
     */
    private void doLongClickCommentAction(final TSComment comment) {
        if (comment == null || TextUtils.isEmpty(comment.getText())) {
            return;
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(context);
        boolean isEmpty = !TextUtils.isEmpty(comment.getText());
        if (isEmpty) {
            String action = context.getString(R.string.copy_has_blank);
            dialog.addItem(action, new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    YXCompat.clipboardCopyText(context, comment.getText());
                }
            });
        }
        if (!TeamsnsUtil.equals(comment.getUid().longValue(), NimKit.getAccount())) {
            addDelete(dialog, comment);
        }

        dialog.show();
    }

    /**
     * Adds the delete item only when TeamsnsUtil.canRemove allows it. On tap it proceeds only when
     * NetworkUtils2.checkNetworkBroken returns true, and it needs a timeline activity as context.
     */
    private void addDelete(ActionSheetDialog dialog, final TSComment comment) {
        if (TeamsnsUtil.canRemove(comment, currentFeed)) {
            dialog.addItem(AppState.getStringRes(R.string.auto_gen_stringid323), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    if (NetworkUtils2.checkNetworkBroken(context)) {
                        ensureActivity();
                        mTimelineActivity.deleteComment(currentFeed, comment);
                    }
                }
            });
        }
    }

    /**
     * Callbacks from CommonListController. An empty msg means a plain tap: the author gets a
     * delete sheet and anyone else starts a reply. A non-empty msg is treated as a URL: the sheet
     * offers to open it in CommonWebView, plus delete for the author or a reply action for others.
     */
    private CommonListController.ICommentAction mCommentAction = new CommonListController.ICommentAction() {


        @Override
        public void onCommentClick(final TSComment comment, TSFeed feed, int commentPosition, final int position, String msg) {
            if (TextUtils.isEmpty(msg)) {
                if (TeamsnsUtil.equals(comment.getUid().longValue(), NimKit.getAccount())) {
                    ActionSheetDialog dialog = new ActionSheetDialog(context);
                    addDelete(dialog, comment);
                    dialog.show();
                } else {
                    handleReplyAction(comment, feed, commentPosition, position);
                }
            } else {
                final String url = msg;
                ActionSheetDialog dialog = new ActionSheetDialog(context);
                dialog.addItem(AppState.getStringRes(R.string.auto_gen_stringid324), new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        CommonWebView.start(context, url);
                    }
                });

                if (TeamsnsUtil.equals(comment.getUid().longValue(), NimKit.getAccount())) {
                    addDelete(dialog, comment);
                } else {
                    dialog.addItem(AppState.getStringRes(R.string.feedback), new ActionSheetDialog.ActionItemListener() {

                        @Override
                        public void onClick() {
                            // The reply is posted to the row view's queue to run 50 ms after the
                            // sheet item's click returns.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handleReplyAction(comment, feed, commentPosition, position);
                                }
                            }, 50);
                        }
                    });
                }

                dialog.show();
            }
        }

        // Opens the reply input using this controller's position field, not the position
        // parameter. It then works out how far below the tapped comment the row extends. For
        // example, with a list height of 300, a row height of 800, commentLikeLayout's bottom at
        // 760 (leaving 40), the comment's line bottom at 120 and a visible show-all label 50 high,
        // remainHeight is 300 + 40 − 120 + 50 = 270.
        private void handleReplyAction(final TSComment comment, TSFeed feed, int commentPosition, final int position) {
            ensureActivity();
            mTimelineActivity.mInputHelper.showViewWithReply(comment, TeamsnsFeedController.this.position, feed);

            TextView listView = (TextView) view.findViewById(R.id.comment_list_view);
            TextView showAllView = (TextView) view.findViewById(R.id.comment_show_all_label);
            View commentLikeLayout = view.findViewById(R.id.comment_like_layout);
            int commentBottomSpace = view.getHeight() - commentLikeLayout.getBottom();
            int remainHeight = listView.getHeight() + commentBottomSpace - getCommentBottomY(listView, comment) + getViewHeight(showAllView);

            mTimelineActivity.adjustListViewPosition(position + 1, view.getHeight(), remainHeight);
        }

        // Views that are INVISIBLE or GONE count as 0 height.
        private int getViewHeight(View view) {
            return view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        }

        @Override
        public void onCommentLongClick(final TSComment comment, TSFeed feed, int commentPosition, int position) {
            doLongClickCommentAction(comment);
        }
    };

    /**
     * Field initializers run in textual order, so this must stay below mCommentAction. Declared
     * earlier, it would be given a null callback.
     */
    protected CommonListController mCommentListController = new CommonListController(mCommentAction);
}
