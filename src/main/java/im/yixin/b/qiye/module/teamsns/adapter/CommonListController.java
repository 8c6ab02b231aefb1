/*
 * Builds the comment block under one feed as a single spannable text in one TextView. updateList
 * hides the container when there are no comments. Otherwise it stores the feed and its position,
 * writes up to 50 comments, and shows a "show all" label when the feed reports more than 50 text
 * comments. Each entry reads sender, optional reply word plus replied-to name, colon, then the
 * text, with emoticons and links processed. Nickname spans open user info, and a CommentSpan over
 * the whole entry reports clicks and long clicks to ICommentAction. Link-click listeners read
 * mCurFeed and mFeedPos when tapped, so they report whatever the last updateList call stored.
 */
package im.yixin.b.qiye.module.teamsns.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsDetailPreHandlerActivity;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.util.TeamSnsNickSpan;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.teamsns.widget.CommentOnTouchListener;
import im.yixin.b.qiye.module.teamsns.widget.CommentSpan;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 列表控制器
 */
public class CommonListController {


    private static final String COLON = ": ";

    /**
     * Inserted between sender and replied-to name; its length is also used to place spans in
     * addCommentNameClickSpan.
     */
    private static final String REPLY = AppState.getStringRes(R.string.auto_gen_stringid327);

    private int mFeedPos; // 当前的feed位置

    private TSFeed mCurFeed;

    /**
     * 最多展示的评论条数
     */
    private static final int COMMENT_NUM_MAX = 50;


    /**
     * commentPos is the comment's index in the list given to updateList; url is the link that was
     * tapped.
     */
    public static interface ICommentAction{
        void onCommentClick(TSComment comment, TSFeed feed, int commentPos, int feedPos, String url);

        void onCommentLongClick(TSComment comment, TSFeed feed, int commentPos, int feedPos);
    }

    private ICommentAction mCommentAction;

    public CommonListController(ICommentAction commentAction){
        mCommentAction = commentAction;
    }

    /**
     * A null parentView makes this a no-op; an empty comment list hides the container and leaves
     * the stored feed and position unchanged.
     */
    public void updateList(View parentView, TextView commentsView, List<TSComment> comments, TSFeed feed, int feedPos){
        if (parentView == null) {
            return;
        }
        if(TeamsnsUtil.listEmpty(comments)){
            parentView.setVisibility(View.GONE);
            return;
        }
        parentView.setVisibility(View.VISIBLE);

        mFeedPos = feedPos;
        mCurFeed = feed;
        showCommentList(commentsView, comments);
        showMoreInfoText(comments, parentView, mCurFeed);
    }

    /**
     * The threshold uses the feed's own text-comment count, not the list size: a feed reporting 51
     * shows the label even if fewer comments were passed in. The click casts parentView's context
     * to Activity.
     */
    private void showMoreInfoText(List<TSComment> comments, final View parentView, final TSFeed feed) {
        if (comments == null || parentView == null) {
            return;
        }
        TextView showAllLabel = (TextView) parentView.findViewById(R.id.comment_show_all_label);
        if (feed.getTextCommentCount() > COMMENT_NUM_MAX) {
            showAllLabel.setText(R.string.teamsns_show_all_comment);
            showAllLabel.setVisibility(View.VISIBLE);
            showAllLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeamSnsDetailPreHandlerActivity.launch((Activity) parentView.getContext(), feed.getId());
                }
            });
        } else {
            showAllLabel.setVisibility(View.GONE);
        }
    }


    /**
     * 显示评论列表
     */
    private void showCommentList(TextView commentsView, List<TSComment> comments) {
        // Walks from the highest index down to 0 and adds a break after every entry except index
        // 0, so there is no trailing break. With 3 comments the order is 2, 1, 0. With 80 only
        // indices 49 down to 0 are written.
        SpannableStringBuilder sp = new SpannableStringBuilder();
        int maxSize = Math.min(comments.size(), COMMENT_NUM_MAX);
        for (int i = maxSize - 1; i >= 0; i--) {
            TSComment comment = comments.get(i);
            final int commentPos = i;
            addCommentText(commentsView.getContext(), sp, comment, commentPos);
            if (commentPos != 0) {
                breakLine(sp);
            }
        }
        // Turns off the TextView's own autolinking so only the spans built here are live;
        // CommentOnTouchListener dispatches touches to them.
        commentsView.setAutoLinkMask(0);
        commentsView.setOnTouchListener(new CommentOnTouchListener());
        commentsView.setText(sp, TextView.BufferType.SPANNABLE); // 要用BufferType.Spannable去setText，否者无法设置span
        sp.clear();
    }

    private void addCommentText(Context context, SpannableStringBuilder sp, final TSComment comment, final int commentPos) {
        if (comment == null) {
            return;
        }
        // 发评论的人
        final StringBuffer sb = new StringBuffer(TeamsnsUtil.getUserName("" + comment.getUid()));
        // This check must match the one in addCommentNameClickSpan. That method places spans by
        // adding the reply word and replied-to name lengths to the sender name length, which only
        // lines up when both parts were appended here.
        if (comment.getReply() > 0 && !TextUtils.isEmpty(TeamsnsUtil.getUserName("" + comment.getReply()))) {
            // 被回复的人
            sb.append(REPLY).append(TeamsnsUtil.getUserName("" + comment.getReply()));
        }

        sb.append(COLON).append(comment.getText());
        final SpannableString spannableString = LinkSpanUtils.linkifyWithListener(context, MoonUtil.replaceEmoticonsFloat(AppState.getContext(), sb.toString(), 0.3f, 1),
                new LinkSpanUtils.OnLinkClickListener() {
                    public void onClick(View v, String url, Context context) {
                        // 对话框显示时，不执行评论的短按事件处理
                        if (ActionSheetDialog.isCurrentShowDialog) {
                            return;
                        }
                        mCommentAction.onCommentClick(comment, mCurFeed, commentPos, mFeedPos, url);
                    }
                });
        SpannableStringBuilder style = new SpannableStringBuilder(spannableString);
        addCommentNameClickSpan(context, comment, style);
        // Set after the name spans, over the full entry, so a tap anywhere in it is covered by
        // CommentSpan.
        style.setSpan(new CommentSpan(comment, mCommentAction, commentPos, mCurFeed, mFeedPos), 0, style.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(style);
    }

    /**
     * 处理评论中，可以点击查看用户信息的span
     */
    private void addCommentNameClickSpan(final Context context, final TSComment comment, SpannableStringBuilder sp) {
        // Offsets are measured from the start of this entry's own builder. The sender takes [0,
        // a), where a is the sender name length, and the reply word takes [a, a+r), where r is the
        // reply word length. The replied-to name takes [a+r, a+r+n), where n is its length. For
        // example, a 3-char sender, a 2-char reply word and a 4-char name give spans 0–3, 3–5 and
        // 5–9.
        String fromNick = TeamsnsUtil.getUserName("" + comment.getUid());
        final int fromNickLength = fromNick.length();
        sp.setSpan(nameClickSpan("" + comment.getUid(), comment.getUid(), context, fromNick), 0, fromNickLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String textNick = TeamsnsUtil.getUserName("" + comment.getReply());
        if (comment.getReply() > 0 && !TextUtils.isEmpty(textNick)) {
            int replyIndexStart = fromNickLength + REPLY.length();
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), fromNickLength, replyIndexStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int replyIndexEnd = replyIndexStart + textNick.length();
            sp.setSpan(nameClickSpan("" + comment.getReply(), comment.getReply(), context, textNick), replyIndexStart, replyIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private TeamSnsNickSpan nameClickSpan(final String uidStr, final long uid, final Context context, final String nickName) {
        return new TeamSnsNickSpan(uidStr, uid, context, nickName);
    }

    /**
     * 跳出2行
     */
    private void breakLine(SpannableStringBuilder sb) {
        // Two CRLF pairs are appended, and a 2dp size is applied to the last two characters. The
        // second line break therefore becomes a thin gap instead of a full blank line.
        sb.append("\r\n");
        sb.append("\r\n");
        sb.setSpan(new AbsoluteSizeSpan(2, true), sb.length() - 2, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
