/*
 * Specialises FileViewHolder for directory rows: it shows only the relative creation time, picks a
 * folder icon by disk type, and gates the more-actions button on directory admin rights, taking
 * its menu from CloudStorageUtils.
 */
package im.yixin.b.qiye.module.cloudstorage.viewholder;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageUtils;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.widget.BottomSheetDialog;
import im.yixin.qiye.R;

import java.util.List;

public class DirectoryViewHolder extends FileViewHolder {
    @Override
    protected void setFileDesc(FileMetaData fileMetaData) {
        mTvFileDesc.setText(DateUtils.formatRelativeTimeAgo(fileMetaData.getCreateTime()));
    }

    @Override
    protected void setFileIcon(FileMetaData fileMetaData) {
        // Disk type 1 gets ic_type_dir; any other value gets ic_type_corp_dir.
        mIvFileType.setImageResource(fileMetaData.getDiskType() == 1 ?
                R.drawable.ic_type_dir : R.drawable.ic_type_corp_dir);
    }

    @Override
    protected int getActionIcon(FileMetaData fileMetaData) {
        // Without admin rights the dimmed dots icon is shown, so the button still appears but
        // signals it is disabled.
        return CloudStorageUtils.canAdminDirectory(fileMetaData, actionDelegate) ?
                R.drawable.ic_more_dot_h : R.drawable.ic_more_dot_h_disable;
    }

    @Override
    protected boolean checkPermission(FileMetaData fileMetaData) {
        // Without rights a dialog explains the refusal, and returning false stops onFileAction
        // before any menu opens.
        boolean success = CloudStorageUtils.canAdminDirectory(fileMetaData, actionDelegate);
        if (!success) {
            ConfirmDialog.show(context, context.getString(R.string.cloud_disk_permission_forbidden),
                    AppState.getStringRes(R.string.iknow));
        }
        return success;
    }

    @Override
    protected List<BottomSheetDialog.Item> createFileMenu(final FileMetaData fileMetaData) {
        return CloudStorageUtils.createFileMenu(context, fileMetaData, actionDelegate);
    }
}
