/*
 * Supplies the folder list for choosing where to move a team file. All row handling is left to
 * BaseListAdapter, and each row's views come from the given view holder provider.
 */
package im.yixin.b.qiye.module.clouddisk.adpter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

import java.util.List;

/**
 * The folders offered as a move target.
 */
public class TeamFileDirPickerAdapter extends BaseListAdapter<TeamFileMeta> {

    public TeamFileDirPickerAdapter(Context context, List<TeamFileMeta> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }
}
