package im.yixin.b.qiye.module.teamsns.adapter;

import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;

/**
 * 动态行的事件回调
 */
public interface SnsViewHolderEventListener {

    void onComment();

    void onCommentButtonClick(TSComment comment, int position, int commentPosition);

    void onForwardItemClick(TSFeed feedItem, TeamsnsViewHolder.ForwardType type, Object... extras);

    boolean onInfoLongClicked(String text, int position);

    void onDelete(TSFeed feed);
}
