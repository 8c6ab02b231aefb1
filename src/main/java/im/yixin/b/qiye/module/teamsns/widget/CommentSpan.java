/*
 * Makes one comment's text clickable inside a feed. A tap and a long press both hand the comment,
 * its feed and their two list positions to the ICommentAction given at construction, and either
 * does nothing when that action is null. contains lets a caller find the span for a comment by
 * identity or by equal id.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import im.yixin.b.qiye.module.teamsns.adapter.CommonListController;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;

/**
 * 一条评论的文字：点击回复，长按弹出操作 (through the comment action)
 */
public class CommentSpan extends ClickableSpan {

    private final TSComment comment;

    private final CommonListController.ICommentAction commentAction;

    private final int commentPos;

    private final TSFeed feed;

    private final int feedPos;

    public CommentSpan(TSComment comment, CommonListController.ICommentAction commentAction, int commentPos,
                       TSFeed feed, int feedPos) {
        this.comment = comment;
        this.commentAction = commentAction;
        this.commentPos = commentPos;
        this.feed = feed;
        this.feedPos = feedPos;
    }

    /**
     * Matches the same object, or an equal id when other's id is non-null. A null other never
     * matches.
     */
    public boolean contains(TSComment other) {
        return other != null && (other == comment
                || (other.getId() != null && other.getId().equals(comment.getId())));
    }

    @Override
    public void onClick(View widget) {
        if (commentAction != null) {
            commentAction.onCommentClick(comment, feed, commentPos, feedPos, null);
        }
    }

    /**
     * ClickableSpan has no long-press callback of its own, so whatever detects the long press on
     * the text must call this.
     */
    public void onLongClick() {
        if (commentAction != null) {
            commentAction.onCommentLongClick(comment, feed, commentPos, feedPos);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Plain comment text: no link colour or underline.
        ds.setUnderlineText(false);
    }
}
