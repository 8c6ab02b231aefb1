/*
 * Binds one comment row in the feed-detail list: avatar, sender name, formatted time, and the
 * content. When the comment replies to someone, the content is prefixed with a reply marker and
 * that person's name. inflate looks up the child views once; refresh stores the TSComment and
 * fills them. Only the row at position 0 shows the comment icon and top divider. Taps on avatar or
 * name go to userInfoClick, which picks between the person's feed list and their profile card
 * based on the hosting activity.
 */
package im.yixin.b.qiye.module.teamsns.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.teamsns.activity.BaseTimelineActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsFeedDetailActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsPersonListActivity;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.util.TeamSnsNickSpan;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.qiye.R;

public class DetailCommentViewHolder extends BaseViewHolder implements View.OnClickListener {

    private HeadImageView mHeadImage;

    private TextView mDateView;

    private View mTopLine;

    private TextView mNameText;

    private TextView mContentView;

    private View mCommentIcon;

    /**
     * Set on each refresh and read by onClick, so a tap always acts on the comment currently bound
     * to this row.
     */
    private TSComment comment;

    private TeamSnsFeedDetailActivity activity;

    private TeamSnsFeedDetailActivity mActivity = null;

    private static final String COLON = ":";

    /**
     * Its length offsets the replied-to name span in addCommentNameClickSpan.
     */
    private static final String REPLY = AppState.getStringRes(R.string.auto_gen_stringid327);

    @Override
    protected void inflate() {
        mCommentIcon =  view.findViewById(R.id.comment_icon);
        mHeadImage = (HeadImageView) view.findViewById(R.id.comment_head_image);
        mNameText = (TextView) view.findViewById(R.id.comment_name);
        mContentView = (TextView) view.findViewById(R.id.comment_content);
        mDateView = (TextView) view.findViewById(R.id.comment_time);
        mTopLine = view.findViewById(R.id.comment_top_line);
    }

    @Override
    protected void refresh(Object item) {
        // The list item must be a TSComment; any other type throws ClassCastException here.
        comment = (TSComment) item;
        handleFeedInfo();
    }

    private void handleFeedInfo(){
        // INVISIBLE rather than GONE keeps the icon and divider's space on later rows, so every
        // row lines up with the first.
        if(position == 0){
            mCommentIcon.setVisibility(View.VISIBLE);
            mTopLine.setVisibility(View.VISIBLE);
        }else {
            mCommentIcon.setVisibility(View.INVISIBLE);
            mTopLine.setVisibility(View.INVISIBLE);
        }
        mHeadImage.loadAvatar(comment.getUid()+"");
        mNameText.setText(TeamsnsUtil.getUserName(comment.getUid()));
        mDateView.setText(DateUtils.formatMessageTime(comment.getCreateTime()));
        StringBuilder sb = new StringBuilder();
        // The prefix is added only when a reply target exists (id > 0). The replied-to name comes
        // before " : " and the comment text.
        if (comment.getReply() > 0) {
            sb.append(AppState.getStringRes(R.string.auto_gen_stringid328)).append(TeamsnsUtil.getUserName(comment.getReply())).append(" : ");
        }
        final SpannableString spannableString = MoonUtil.replaceEmoticonsFloat(AppState.getContext(), sb.toString() + comment.getText(),
                0.3f, 0);
        // Disabling autolink keeps the TextView from adding link spans to the emoticon-processed
        // text.
        mContentView.setAutoLinkMask(0);
        mContentView.setText(spannableString, TextView.BufferType.SPANNABLE); // 要用BufferType.Spannable去setText，否者无法设置span
        // Both views share this holder as listener; it is re-attached on every bind.
        mHeadImage.setOnClickListener(this);
        mNameText.setOnClickListener(this);
    }

    private TeamSnsNickSpan nameClickSpan(final String uidStr, final long uid, final Context context, final String nickName) {
        return new TeamSnsNickSpan(uidStr, uid, context, nickName);
    }

    /**
     * 处理评论中，可以点击查看用户信息的span
     */
    private void addCommentNameClickSpan(final Context context, final TSComment comment, SpannableStringBuilder sp) {
        // Sender span covers the first name-length characters; the reply word is grey; the
        // replied-to name span follows it, when that reply id is positive and has a non-empty
        // name.
        String fromNick = TeamsnsUtil.getUserName(comment.getUid());
        final int fromNickLength = fromNick.length();
        sp.setSpan(nameClickSpan("" + comment.getUid(), comment.getUid(), context, fromNick), 0, fromNickLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String textNick = TeamsnsUtil.getUserName(comment.getReply());
        if (comment.getReply() > 0 && !TextUtils.isEmpty(textNick)) {
            int replyIndexStart = fromNickLength + REPLY.length();
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.sns_grey)), fromNickLength, replyIndexStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int replyIndexEnd = replyIndexStart + textNick.length();
            sp.setSpan(nameClickSpan("" + comment.getReply(), comment.getReply(), context, textNick), replyIndexStart, replyIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    @Override
    public void onClick(View v) {
        // Nothing happens if a tap arrives before the first refresh.
        if (comment != null) {
            userInfoClick(comment.getUid());
        }
    }
    /**
     * 进入个人明细
     */
    private void userInfoClick(long uid) {
        // Timeline main page: person list. Person list of someone other than uid: person list. Any
        // other timeline page: profile card. Any non-timeline host: person list. On
        // TeamsnsTopicListActivity, where isMainPage is false and which isn't a person list, a tap
        // opens the profile card.
        if (context instanceof BaseTimelineActivity) {
            if (((BaseTimelineActivity) context).isMainPage()){
                TeamSnsPersonListActivity.start(context, uid);
            }else if(isHomePageAndNotMySelf(context, String.valueOf(uid))){
                TeamSnsPersonListActivity.start(context, uid);
            }else {
                ProfileCardActivity.start(context, ""+uid);
            }
        } else {
            TeamSnsPersonListActivity.start(context, uid);
        }
    }

    /**
     * 是否在查看他人的主页
     */
    private boolean isHomePageAndNotMySelf(Context context, String uid){
        // True only on a TeamSnsPersonListActivity whose mUid differs from uid.
        if (context instanceof  TeamSnsPersonListActivity){
            long myUid = ((TeamSnsPersonListActivity)context).mUid;
            String thisUid = uid;
            // mUid is a long and uid a String; TeamsnsUtil.equals compares the two forms.
            boolean notMySelf = !TeamsnsUtil.equals(myUid, thisUid);
            return notMySelf;
        }
        return false;
    }

    @Override
    protected int getResId() {
        return R.layout.view_teamsns_detail_comment_list_item;
    }
}
