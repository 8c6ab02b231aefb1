/*
 * List adapter for Message items; it passes the list and the ViewHolderProvider straight to
 * BaseListAdapter and adds nothing of its own.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.todo.data.Message;

import java.util.List;

/**
 * Unread task messages.
 */
public class MessageAdapter extends BaseListAdapter<Message> {

    public MessageAdapter(Context context, List<Message> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }
}
