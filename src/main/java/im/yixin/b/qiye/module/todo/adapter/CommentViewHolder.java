/*
 * Binds one task comment to a row. The author name comes from the contacts cache and the avatar
 * from the uid. The content has emoticons and links turned into spans, and the creation time is
 * formatted by Helper.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.text.SpannableString;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.Comment;
import im.yixin.qiye.R;

public class CommentViewHolder extends BaseViewHolder {

    private HeadImageView mUserHeadView;
    private TextView mUserNameView;
    private TextView mTimeView;
    private TextView mCommentContentView;

    @Override
    protected int getResId() {
        return R.layout.item_task_comment;
    }

    @Override
    protected void inflate() {
        mUserHeadView = findView(R.id.user_head_view);
        mUserNameView = findView(R.id.user_name_view);
        mTimeView = findView(R.id.time_view);
        mCommentContentView = findView(R.id.comment_content_view);
    }

    @Override
    protected void refresh(Object data) {
        Comment comment = (Comment) data;
        // Both the cache lookup and setAccount take the numeric uid as a string.
        Contact contact = ContactsDataCache.getInstance().getContact(String.valueOf(comment.getUid()));
        // When the contact is not in the cache, the name view is cleared.
        if (contact != null) {
            mUserNameView.setText(contact.getName());
        } else {
            mUserNameView.setText("");
        }
        mUserHeadView.setAccount(String.valueOf(comment.getUid()));
        // Emoticon spans are built first and link spans are then added to that result, so both
        // kinds of markup end up in the one SpannableString set on the view.
        SpannableString spannableString = MoonUtil.identifyFaceExpression(context, mCommentContentView, comment.getContent(), 0);
        spannableString = LinkSpanUtils.linkify(context, spannableString);
        mCommentContentView.setText(spannableString);
        mTimeView.setText(Helper.getTime(comment.getCreateTime(), false, true, false));
    }
}
