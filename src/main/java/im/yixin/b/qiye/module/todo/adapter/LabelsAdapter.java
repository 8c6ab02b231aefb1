package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.todo.data.Label;

import java.util.List;

/**
 * Task labels, in the drawer and in the label picker.
 */
public class LabelsAdapter extends BaseListAdapter<Label> {

    public LabelsAdapter(Context context, List<Label> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }
}
