package im.yixin.b.qiye.module.teamsns.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.teamsns.model.TSComment;

import java.util.List;

/**
 * 动态详情页的评论列表；行 id 为评论在列表中的位置
 */
public class CommentAdapter extends BaseListAdapter<TSComment> {

    public CommentAdapter(Context context, List<TSComment> comments, ViewHolderProvider provider) {
        super(context, comments, provider);
    }
}
