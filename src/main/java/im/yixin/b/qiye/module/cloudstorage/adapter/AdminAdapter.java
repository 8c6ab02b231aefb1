/*
 * List adapter for AdminItem entries that adds nothing to BaseListAdapter; the data list and
 * ViewHolderProvider go straight to the base constructor.
 */
package im.yixin.b.qiye.module.cloudstorage.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.cloudstorage.model.AdminItem;

import java.util.List;

public class AdminAdapter extends BaseListAdapter<AdminItem> {

    public AdminAdapter(Context context, List<AdminItem> data, ViewHolderProvider viewHolderProvider){
        super(context, data, viewHolderProvider);
    }

}
