/*
 * List adapter for a task's Comment items; it passes the list and the ViewHolderProvider straight
 * to BaseListAdapter and adds nothing of its own.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.todo.data.Comment;

import java.util.List;

/**
 * Comments of a task.
 */
public class CommentAdapter extends BaseListAdapter<Comment> {

    public CommentAdapter(Context context, List<Comment> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }
}
