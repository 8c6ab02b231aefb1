/*
 * Binds one row of the team feed message list: the actor's avatar, name and time, the comment text
 * or a like icon, and a thumbnail or snippet of the related feed. refresh stores the message and
 * its object, then fills each region in turn. The related feed is looked up by id in the adapter's
 * feed list, so the adapter must be a TeamsnsMsgAdapter. Tapping a row whose object is flagged
 * invalid removes that row; otherwise the row opens the feed detail, positioned at the comment for
 * comment messages. The static helpers build comment and emoji text for other views too.
 */
package im.yixin.b.qiye.module.teamsns.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsDetailPreHandlerActivity;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.model.TSBaseFeed;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DateUtils;

import java.util.List;

public class TeamsnsMsgViewHolder extends BaseViewHolder {

    // 头像
    private HeadImageView headImageView;
    //头像旁边的用户名textview
    private TextView feedNameTextView;
    //头像旁边的时间
    private TextView feedTimeTextView;

    private TextView msgContentTextView;

    private ImageView feedImage;

    private TextView feedText;

    private View lineFull;

    private TSMessage currentMsg;

    /**
     * The message's object; it is cast to TSComment when the message type is 2.
     */
    private TSBaseFeed comment;

    @Override
    protected void inflate() {
        headImageView = (HeadImageView) view.findViewById(R.id.headImage);
        feedTimeTextView = (TextView) view.findViewById(R.id.timeText);
        feedNameTextView = (TextView) view.findViewById(R.id.contactName);
        // The content view id comes from a different R class than the other ids.
        msgContentTextView = (TextView) view.findViewById(im.yixin.aacex.R.id.content);
        feedImage = (ImageView) view.findViewById(R.id.feedImage);
        feedText = (TextView) view.findViewById(R.id.feedText);
        lineFull = view.findViewById(R.id.lineFull);
    }

    @Override
    protected void refresh(final Object item) {
        currentMsg = (TSMessage) item;
        comment = currentMsg.getObject();
        //填充头像和用户名(若是回复,需要去查回复人userName)
        handleFeedInfo();

        //评论或赞的名称描述
        handlerMsgContent();

        handlerFeedContent();

        handlerLine();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validFlag 0 marks a deleted object: the row is removed from the adapter's items
                // and the list is redrawn, with no navigation.
                if(comment.getValidFlag() == 0){
                    //删除本地item 刷新adapter
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                    return;
                }

                TSFeed feed = getFeed(comment.getFeedId());
                // 2: 评论
                if (currentMsg.getType() == 2 && feed != null) {
                    TeamSnsDetailPreHandlerActivity.launch((Activity) context, feed, true, comment.getId(), comment.getCreateTime());
                } else {
                    //起一个preFeed的
                    TeamSnsDetailPreHandlerActivity.launch((Activity) context, comment.getFeedId());
                }
            }
        });
    }


    private void handlerLine() {

        // The full-width line shows only on the last row. For example, with 5 items it shows at
        // position 4.
        if (getAdapter().getCount() == position + 1) {
            lineFull.setVisibility(View.VISIBLE);
        } else {
            lineFull.setVisibility(View.GONE);
        }
    }

    //处理feed内容
    private void handlerFeedContent() {
        // Both views are hidden first, so a row with no object, an unknown feed or no content
        // shows neither.
        feedImage.setVisibility(View.GONE);
        feedText.setVisibility(View.GONE);
        if (comment == null) {
            return;
        }
        TSFeed feed = getFeed(comment.getFeedId());
        if (feed == null) {
            return;
        }

        List<ResImage> images = feed.getFeedContent().getImages();
        // Picks one preview in order of priority: the first image, then the link icon, then, for a
        // link without an icon, the feed text, falling back to the link title when the text is
        // empty. Plain text comes last.
        if (images != null && images.size() > 0) {
            ImageLoaderHelper.display(images.get(0).getUrl(), feedImage, options);
            feedImage.setVisibility(View.VISIBLE);
            feedText.setVisibility(View.GONE);

        } else if (feed.getFeedContent().getUrlshare() != null) {
            UrlShare shareLink = feed.getFeedContent().getUrlshare();
            if (TextUtils.isEmpty(shareLink.getIcon())) {
                feedImage.setVisibility(View.GONE);
                feedText.setVisibility(View.VISIBLE);
                String text;
                if (TextUtils.isEmpty(feed.getText())) {
                    text = shareLink.getTitle();
                } else {
                    text = feed.getText();
                }

                setTextAndSmallEmojiSpannable(feedText, text);
            } else {
                ImageLoaderHelper.display(shareLink.getIcon(), feedImage, options);
                feedImage.setVisibility(View.VISIBLE);
                feedText.setVisibility(View.GONE);
            }

        } else if (!StringUtils.isEmpty(feed.getText())) {

            feedImage.setVisibility(View.GONE);
            feedText.setVisibility(View.VISIBLE);
            String text = feed.getText();
            setTextAndSmallEmojiSpannable(feedText, text);
        }
    }

    /**
     * Linear scan of the adapter's feeds. It returns the first feed with a matching id, or null
     * when none matches.
     */
    private TSFeed getFeed(long feedId) {
        List<TSFeed> feeds = ((TeamsnsMsgAdapter) getAdapter()).getFeeds();
        for (TSFeed feed : feeds) {
            if (feed.getId() == feedId) {
                return feed;
            }
        }
        return null;
    }

    //处理评论与赞的内容，是赞显示赞icon (2: 评论, 3: 赞)
    private void handlerMsgContent() {
        // Comment text shows only for type 2 with a non-null comment and non-empty text. A deleted
        // comment shows a placeholder. The click callback here is empty, so tapping the span does
        // nothing extra.
        if (currentMsg.getType() == 2 && comment != null && !StringUtils.isEmpty(((TSComment) comment).getText())) {
            if (comment.getValidFlag() == 0) {
                //已被删除
                msgContentTextView.setText(R.string.teamsns_comment_have_be_deleted);
            } else {
                prepareCommentTextView(context, msgContentTextView, (TSComment) comment, new CommentTextClickListerner() {
                    @Override
                    public void onClickCommentText() {
                    }
                });
            }
            // Each branch sets the left drawable, so the like icon never stays on a view bound
            // earlier.
            msgContentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (currentMsg.getType() == 3) {
            msgContentTextView.setText("");
            // A like (type 3) shows no text, only the like icon on the left.
            msgContentTextView.setCompoundDrawablesWithIntrinsicBounds(view.getResources().getDrawable(R.drawable.msg_like_icon), null, null, null);
        } else {
            msgContentTextView.setText("");
            msgContentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    protected void handleFeedInfo() {
        //头像
        headImageView.setAccount(currentMsg.getObject().getUid() + "");
        if (comment != null) {
            feedNameTextView.setText(TeamsnsUtil.getUserName(comment.getUid()));
        }

        //时间处理
        long time = currentMsg.getObject().getCreateTime();
        feedTimeTextView.setText(DateUtils.formatMessageTime(time));
    }

    @Override
    protected int getResId() {
        return R.layout.view_teamsns_msg_item;
    }

    /**
     * Replaces emoticons in text with small images scaled by 0.45 and sets the result on the view.
     */
    public static void setTextAndSmallEmojiSpannable(TextView textView, String text) {
        textView.setText(MoonUtil.replaceEmoticonsFloat(textView.getContext(), text, 0.45f, 0));
    }

    public interface CommentTextClickListerner {
        void onClickCommentText();
    }

    /**
     * A non-zero reply value is the user id being replied to: the reply format string is filled
     * with that user's name and the comment text. Otherwise only emoticons are replaced.
     */
    public static void prepareCommentTextView(Context context, TextView commentText, TSComment commentInfo, final CommentTextClickListerner listener) {

        if (commentInfo.getReply() != 0) {
            String userName = TeamsnsUtil.getUserName(commentInfo.getReply());
            String replyText = String.format(context.getString(R.string.teamsns_comment_reply_format),
                    userName, commentInfo.getText());
            SpannableString span = MoonUtil.replaceEmoticonsFloat(commentText.getContext(), replyText, 0, replyText.length());
            // The whole reply text is one clickable span. The empty updateDrawState keeps the
            // normal text look, without the link colour or underline.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClickCommentText();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 不改变文字样式
                }
            }, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentText.setText(span);
            // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
            commentText.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            setTextAndSmallEmojiSpannable(commentText, commentInfo.getText());
        }
    }

    /**
     * Same settings as the feed link-icon options, except IN_SAMPLE_POWER_OF_2, which decodes
     * images scaled down by power-of-two factors to fit the small thumbnail.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.im_picture_image_loading)
            .showImageOnFail(R.drawable.worksns_link_default)
            .showImageForEmptyUri(R.drawable.worksns_link_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

}
