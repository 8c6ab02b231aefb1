/*
 * List adapter for PathRecord entries with no behavior of its own; the data list and
 * ViewHolderProvider pass unchanged to BaseListAdapter.
 */
package im.yixin.b.qiye.module.cloudstorage.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.cloudstorage.model.PathRecord;

import java.util.List;

public class FilePathListAdapter extends BaseListAdapter<PathRecord> {

    public FilePathListAdapter(Context context, List<PathRecord> data, ViewHolderProvider viewHolderProvider) {
        super(context, data, viewHolderProvider);

    }

}
