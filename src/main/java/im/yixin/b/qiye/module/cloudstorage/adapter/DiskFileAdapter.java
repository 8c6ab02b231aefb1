/*
 * List adapter for cloud-disk file rows that hands its FileActionDelegate to each FileViewHolder
 * returned by viewAtPosition. Row actions such as download, preview and rename then reach the
 * owning screen. It also stores a root directory id for callers to set and read.
 */
package im.yixin.b.qiye.module.cloudstorage.adapter;

import android.content.Context;
import android.view.View;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.viewholder.FileViewHolder;

import java.util.List;

public class DiskFileAdapter extends BaseListAdapter<FileItem> {

    /**
     * -1 until setRootDirId is called; the adapter only stores it.
     */
    private long rootDirId = -1;

    private FileActionDelegate actionDelegate;

    public DiskFileAdapter(Context context, List<FileItem> data, ViewHolderProvider viewHolderProvider, FileActionDelegate actionDelegate) {

        super(context, data, viewHolderProvider);

        this.actionDelegate = actionDelegate;
    }

    /**
     * The delegate is set again on every call, not only when a view is first built; views tagged
     * with other holder types are returned untouched.
     */
    @Override
    public View viewAtPosition(int position) {
        View container = super.viewAtPosition(position);
        BaseViewHolder holder = (BaseViewHolder) container.getTag();
        if (holder instanceof FileViewHolder) {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            fileViewHolder.setActionDelegate(actionDelegate);
        }
        return container;
    }

    public long getRootDirId() {
        return rootDirId;
    }

    public void setRootDirId(long rootDirId) {
        this.rootDirId = rootDirId;
    }

    /**
     * Implemented by the list's owner; rows query browsing state through the two getters and
     * report actions with the affected FileMetaData.
     */
    public interface FileActionDelegate {

        BrowserMode getBrowserMode();

        long getFirstLevelDirId();

        void onDownloadFile(FileMetaData fileTreeItem);

        void onPreviewFile(FileMetaData fileMetaData);

        void onShareFile(FileMetaData fileTreeItem);

        void onRenameFile(FileMetaData fileTreeItem);

        void onMoveFile(FileMetaData fileTreeItem);

        void onDeleteFile(FileMetaData fileTreeItem);
    }

}
