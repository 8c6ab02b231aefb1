/*
 * Binds a FileMetaData to a file row and opens a bottom-sheet action menu from its more button.
 * refresh fills icon, name and description through overridable hooks, which DirectoryViewHolder
 * replaces for folders. The action button is configured only when setActionDelegate has supplied a
 * delegate before refresh. Its click runs checkPermission, then builds the menu with
 * createFileMenu and shows it in a FileActionMenu. Each item of the base menu forwards its tap to
 * the delegate.
 */
package im.yixin.b.qiye.module.cloudstorage.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageUtils;
import im.yixin.b.qiye.module.cloudstorage.adapter.DiskFileAdapter;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.widget.BottomSheetDialog;
import im.yixin.b.qiye.module.cloudstorage.widget.FileActionMenu;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class FileViewHolder extends BaseViewHolder {

    protected ImageView mIvFileType;
    private TextView mTvFileName;
    protected TextView mTvFileDesc;
    private ImageView mBtnAction;

    /**
     * Receives menu commands and supplies the browser mode; when it is null, refresh leaves the
     * action button as a previous binding set it.
     */
    protected DiskFileAdapter.FileActionDelegate actionDelegate;

    private static final String TAG = "devuser";

    @Override
    protected void inflate() {
        mIvFileType = (ImageView) findView(R.id.iv_file_type);
        mTvFileName = (TextView) findView(R.id.tv_file_name);
        mTvFileDesc = (TextView) findView(R.id.tv_desc);
        mBtnAction = (ImageView) findView(R.id.btn_action);
    }

    @Override
    protected void refresh(Object obj) {
        final FileMetaData fileMetaData = (FileMetaData) obj;
        Logger.debug(TAG, "refresh: " + fileMetaData);

        setFileIcon(fileMetaData);
        mTvFileName.setText(fileMetaData.getName());
        setFileDesc(fileMetaData);

        if (actionDelegate != null) {
            // Only view mode shows the button; any other browser mode hides it, so rows cannot
            // open menus there.
            if (actionDelegate.getBrowserMode() == BrowserMode.MODE_VIEW) {
                mBtnAction.setVisibility(View.VISIBLE);
                // The icon comes from getActionIcon, letting subclasses show a dimmed variant
                // without hiding the button.
                mBtnAction.setImageResource(getActionIcon(fileMetaData));
                mBtnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onFileAction(fileMetaData);
                    }
                });
            } else {
                mBtnAction.setVisibility(View.GONE);
            }
        }
    }

    protected void setFileDesc(FileMetaData fileMetaData) {
        // The text is the relative creation time, a comma and two spaces, then the precise size.
        mTvFileDesc.setText(String.format("%s,  %s", DateUtils.formatRelativeTimeAgo(fileMetaData.getCreateTime()),
                FileUtil.formatFileSizePrecise(fileMetaData.getSize())));
    }

    protected void onFileAction(final FileMetaData fileMetaData) {

        // A false result ends the action with no menu; the base class always returns true.
        if (!checkPermission(fileMetaData)) {
            return;
        }

        CloudStorageUtils.canAdminDirectory(fileMetaData, actionDelegate);
        new FileActionMenu(context).show(fileMetaData, createFileMenu(fileMetaData));
    }

    protected List<BottomSheetDialog.Item> createFileMenu(final FileMetaData fileMetaData) {
        // Share is always first. When AccountPrefs.isCloseClientFileShare is true, one more item
        // follows: download and open if CloudDiskUtils finds no local copy, or open (preview) if
        // it does. Move, delete and rename are added only when canAdminFile allows. With the flag
        // false and no admin rights, the menu holds only share.
        List<BottomSheetDialog.Item> items = new ArrayList<>();
        items.add(new BottomSheetDialog.Item() {
            @Override
            public String getTitle() {
                return AppState.getStringRes(R.string.location_share);
            }

            @Override
            public void onClick() {
                // Each item checks the delegate at tap time, so a null delegate makes the item do
                // nothing.
                if (actionDelegate != null) {
                    actionDelegate.onShareFile(fileMetaData);
                }
            }
        });
        if (AccountPrefs.isCloseClientFileShare()) {
            if (!CloudDiskUtils.isFileExist(fileMetaData)) {
                items.add(new BottomSheetDialog.Item() {
                    @Override
                    public String getTitle() {
                        return AppState.getStringRes(R.string.download_and_open);
                    }

                    @Override
                    public void onClick() {
                        if (actionDelegate != null) {
                            actionDelegate.onDownloadFile(fileMetaData);
                        }
                    }
                });
            } else {
                items.add(new BottomSheetDialog.Item() {
                    @Override
                    public String getTitle() {
                        return AppState.getStringRes(R.string.open);
                    }

                    @Override
                    public void onClick() {
                        if (actionDelegate != null) {
                            actionDelegate.onPreviewFile(fileMetaData);
                        }
                    }
                });
            }
        }

        if (CloudStorageUtils.canAdminFile(fileMetaData, actionDelegate)) {
            items.add(new BottomSheetDialog.Item() {
                @Override
                public String getTitle() {
                    return AppState.getStringRes(R.string.move_file);
                }

                @Override
                public void onClick() {
                    if (actionDelegate != null) {
                        actionDelegate.onMoveFile(fileMetaData);
                    }
                }
            });
            items.add(new BottomSheetDialog.Item() {
                @Override
                public String getTitle() {
                    return AppState.getStringRes(R.string.delete);
                }

                @Override
                public void onClick() {
                    if (actionDelegate != null) {
                        actionDelegate.onDeleteFile(fileMetaData);
                    }
                }
            });
            items.add(new BottomSheetDialog.Item() {
                @Override
                public String getTitle() {
                    return AppState.getStringRes(R.string.rename_file);
                }

                @Override
                public void onClick() {
                    if (actionDelegate != null) {
                        actionDelegate.onRenameFile(fileMetaData);
                    }
                }
            });
        }
        return items;
    }

    protected void setFileIcon(FileMetaData fileMetaData) {
        // The icon is derived from the remote download URL and the file suffix.
        CloudStorageHelper.showFileIcon(mIvFileType, fileMetaData.getDownloadUrl(), fileMetaData.getSuffix());
    }

    /**
     * Call before refresh; the delegate is read during binding and again in every menu tap.
     */
    public void setActionDelegate(DiskFileAdapter.FileActionDelegate actionDelegate) {
        this.actionDelegate = actionDelegate;
    }

    /**
     * Hook run before the menu opens; return false to block it.
     */
    protected boolean checkPermission(FileMetaData fileMetaData) {
        return true;
    }

    /**
     * Hook for the more-button image; the base always uses the active dots icon.
     */
    protected int getActionIcon(FileMetaData fileMetaData) {
        return R.drawable.ic_more_dot_h;
    }

    @Override
    protected int getResId() {
        return R.layout.list_item_disk_file;
    }
}
