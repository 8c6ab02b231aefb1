/*
 * Renders a reply message bubble: the replied-to author and text on top and the new text below,
 * colored by whether the message is incoming. bindBody takes the reply text and author name from
 * the ReplyAttachment and runs both texts through emoji parsing. Depending on the selection mode,
 * it then either auto-links them or forwards taps to the row checkbox, and it wires the up-arrow
 * icon to the adapter listener. playHighlight flashes the bubble with a short alpha animation.
 */
package im.yixin.b.qiye.module.session.teamMsgReply.view;

import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.util.HyperlinkUtils;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.session.message.MessageItemBase;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

public class ReplyItemViewHolder extends MessageItemBase {

    private ImageView locationIcon;
    private TextView nickNameView;
    private TextView contentView;
    private TextView replyContentView;
    private View lineView;

    @Override
    protected void initBodyViews() {
        locationIcon = (ImageView) findChildView(R.id.iv_reply_msg_location);
        nickNameView = (TextView) findChildView(R.id.tv_user_nick_name);
        contentView = (TextView) findChildView(R.id.tv_msg_content);
        replyContentView = (TextView) findChildView(R.id.tv_msg_reply_content);
        lineView = findChildView(R.id.view_line_vertical);
    }

    @Override
    protected void bindBody() {
        // Without an attachment nothing is rebound, so the views keep their earlier content.
        if (message != null && message.getAttachment() != null) {
            contentContainer.setPadding(0, 0, 0, 0);
            contentView.setTextColor(sendAckIfNeeded());
            replyContentView.setTextColor(sendAckIfNeeded());
            nickNameView.setTextColor(sendAckIfNeeded());
            lineView.setBackgroundResource(isIncoming() ? R.drawable.line_gray : R.drawable.line_green);

            // getSelectedMessages returns the trimmed, display-formatted message content;
            // updateTime below also sets the nickname view as a side effect.
            SpannableString contentString = MoonUtil.identifyFaceExpression(context,
                    contentView,
                    getSelectedMessages(),
                    1);

            SpannableString replyContentString = MoonUtil.identifyFaceExpression(context,
                    replyContentView,
                    updateTime(),
                    1);

            // Outside selection mode 3 both texts are auto-linked and long-clicks go to the shared
            // listener; in mode 3 auto-link is off and taps click the row checkbox.
            if (getSelectionMode() != 3) {
                bindAutoLinkText(replyContentView, replyContentString);
                bindAutoLinkText(contentView, contentString);
            } else {
                bindClickableText(replyContentView, replyContentString);
                bindClickableText(contentView, contentString);
            }
            replyContentView.setLinkTextColor(setupSelection());
            contentView.setLinkTextColor(setupSelection());
            locationIcon.setImageResource(isIncoming() ? R.drawable.icon_up_black : R.drawable.icon_up_white);
            // On smart-bar devices the text set above is replaced by an underlined, linkified
            // copy; a null string leaves the earlier text.
            if (HyperlinkUtils.hasSmartBar()) {
                if (replyContentString != null) {
                    replyContentView.setText(HyperlinkUtils.linkifyAndUnderline(replyContentString));
                }
                if (contentString != null) {
                    contentView.setText(HyperlinkUtils.linkifyAndUnderline(contentString));
                }
            }

            // Tapping the up arrow passes this message to the listener's onItemDelete.
            locationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMessageAdapter().getListener().onItemDelete(message);
                }
            });

        }
    }

    /**
     * Body text color: the 111111 black resource for incoming, white for outgoing.
     */
    private int sendAckIfNeeded() {
        return context.getResources().getColor(isIncoming() ? R.color.color_black_111111 : R.color.white);
    }

    /**
     * Link color that matches the body text color on each bubble side.
     */
    private int setupSelection() {
        return isIncoming() ? LinkSpanUtils.colorBlack : LinkSpanUtils.colorWhite;
    }

    /**
     * The auto-link mask is set before setText, so phone numbers, web URLs and map addresses in
     * the new text are detected; clearing the click listener leaves taps to the links.
     */
    private void bindAutoLinkText(TextView view, SpannableString content) {
        view.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        view.setText(LinkSpanUtils.linkify(context, content));
        view.setOnLongClickListener(longClickListener);
        view.setOnClickListener(null);
    }


    /**
     * Mask 0 turns auto-link off, and a tap anywhere on the text clicks the row checkbox.
     */
    private void bindClickableText(TextView view, SpannableString content) {
        view.setAutoLinkMask(0);
        view.setText(LinkSpanUtils.applyLinkSpans(context, content, 0));
        view.setOnLongClickListener(null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.performClick();
            }
        });
    }

    private String getSelectedMessages() {
        return StringUtils.formatDisplayText(message.getContent().trim());
    }

    /**
     * Returns null with no attachment, and an empty string plus a cleared nickname when no
     * RepliedMsg is held. Otherwise it sets the nickname from TeamCache for the replied uid and
     * returns the formatted source text.
     */
    private String updateTime() {
        if (message.getAttachment() == null) {
            return null;
        }
        ReplyAttachment attachment = (ReplyAttachment) message.getAttachment();
        RepliedMsg repliedMsg = attachment.getRepliedMsg();
        if (repliedMsg == null) {
            nickNameView.setText("");
            return "";
        }

        nickNameView.setText(TeamCache.getInstance().getPreferredName(message.getSessionId(),repliedMsg.getUid()));

        return StringUtils.formatDisplayText(repliedMsg.getSource());

    }

    public void playHighlight() {
        if (contentContainer != null)
            contentContainer.startAnimation(updateStatus());
    }

    /**
     * Fades from full to 0.3 alpha over 600 ms; a repeat count of 2 gives three runs, about 1800
     * ms in all, and with fillAfter false the bubble ends fully opaque.
     */
    private AlphaAnimation updateStatus() {
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
        alpha.setDuration(600);
        alpha.setFillAfter(false);
        alpha.setRepeatCount(2);
        return alpha;
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_team_reply;
    }

}
