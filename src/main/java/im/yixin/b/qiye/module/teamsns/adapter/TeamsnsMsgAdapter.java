package im.yixin.b.qiye.module.teamsns.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;

import java.util.List;

/**
 * 与我相关的消息列表，另带消息所属的动态
 */
public class TeamsnsMsgAdapter extends BaseListAdapter<TSMessage> {

    /**
     * 点击评论文字
     */
    public interface MessageClickListerner {
        void onClickCommentText(TSMessage msg);
    }

    private final List<TSFeed> feeds;

    private final MessageClickListerner listener;

    public TeamsnsMsgAdapter(Context context, List<TSMessage> items, ViewHolderProvider provider,
                             List<TSFeed> feeds, MessageClickListerner listener) {
        super(context, items, provider);
        this.feeds = feeds;
        this.listener = listener;
    }

    public List<TSFeed> getFeeds() {
        return feeds;
    }

    public MessageClickListerner getListener() {
        return listener;
    }
}
