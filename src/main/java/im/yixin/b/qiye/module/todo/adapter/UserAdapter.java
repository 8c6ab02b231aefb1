/*
 * List adapter whose items are uids as Long values; all list handling comes from BaseListAdapter
 * with the given ViewHolderProvider.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;

import java.util.List;

/**
 * Users of a task, by uid.
 */
public class UserAdapter extends BaseListAdapter<Long> {

    public UserAdapter(Context context, List<Long> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }
}
