/*
 * List adapter for PermItem rows that also acts as a PermActionDelegate.Holder, handing out the
 * delegate given at construction.
 */
package im.yixin.b.qiye.module.cloudstorage.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.cloudstorage.model.PermItem;

import java.util.List;

public class PermAdapter extends BaseListAdapter<PermItem> implements PermActionDelegate.Holder {

    /**
     * Final and set only in the constructor, so getDelegate always returns the same object.
     */
    private final PermActionDelegate actionDelegate;

    public PermAdapter(Context context, List<PermItem> data, ViewHolderProvider viewHolderProvider, PermActionDelegate actionDelegate) {
        super(context, data, viewHolderProvider);
        this.actionDelegate = actionDelegate;
    }

    @Override
    public PermActionDelegate getDelegate() {
        return actionDelegate;
    }

}
