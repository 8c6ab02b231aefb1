package im.yixin.b.qiye.module.recent.item;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.qiye.module.recent.RecentContactsListener;

import java.util.List;

/**
 * Adapter of the recent session list. While the list flings it is "mutable": rows skip the costly
 * digest lookups until the list settles.
 */
public class RecentAdapter extends BaseListAdapter<RecentContact> {
    private RecentContactsListener listener;
    private boolean mutable;

    public RecentAdapter(Context context, List<RecentContact> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }

    public RecentContactsListener getListener() {
        return listener;
    }

    public void setListener(RecentContactsListener listener) {
        this.listener = listener;
    }

    public boolean isMutable() {
        return mutable;
    }

    /**
     * When the list stops flinging the rows are drawn again with their full content.
     */
    public void onMutable(boolean mutable) {
        boolean changed = this.mutable && !mutable;
        this.mutable = mutable;
        if (changed) {
            notifyDataSetChanged();
        }
    }
}
