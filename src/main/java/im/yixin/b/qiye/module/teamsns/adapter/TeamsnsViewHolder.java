package im.yixin.b.qiye.module.teamsns.adapter;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.module.teamsns.activity.BaseTimelineActivity;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.qiye.R;

/**
 * 动态列表的一行，显示由 TeamsnsFeedController 完成
 */
public class TeamsnsViewHolder extends BaseViewHolder {

    /**
     * 转发的内容
     */
    public enum ForwardType {
        TEXT,
        IMAGE,
        LINK
    }

    private final TeamsnsFeedController controller = new TeamsnsFeedController();

    @Override
    protected int getResId() {
        return R.layout.view_teamsns_detail_feed;
    }

    @Override
    protected void inflate() {
        controller.setContext(context);
        controller.initView(view, getAdapter(), new SnsViewHolderEventListener() {
            @Override
            public void onComment() {
            }

            @Override
            public void onCommentButtonClick(TSComment comment, int position, int commentPosition) {
            }

            @Override
            public void onForwardItemClick(TSFeed feedItem, ForwardType type, Object... extras) {
            }

            @Override
            public boolean onInfoLongClicked(String text, int position) {
                return false;
            }

            @Override
            public void onDelete(TSFeed feed) {
                if (context instanceof BaseTimelineActivity) {
                    ((BaseTimelineActivity) context).deleteFeed(feed);
                }
            }
        });
    }

    @Override
    protected void refresh(Object item) {
        controller.refresh(item, position, this);
    }
}
