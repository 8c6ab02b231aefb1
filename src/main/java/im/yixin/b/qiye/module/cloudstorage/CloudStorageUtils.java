/*
 * Builds the bottom-sheet menu for a disk item and decides, from roles held by
 * FilePermissionManager, whether the user may edit it, manage it or set permissions on it. Roles
 * are looked up for the first-level directory above the item. That is the item's own id when it is
 * a root-level directory, its parent when it is a root-level file, and the id supplied by the
 * adapter's delegate otherwise. The FileFilter constants prune listing results in place through
 * their iterators, so the list passed in must support removal.
 */
package im.yixin.b.qiye.module.cloudstorage;

import android.content.Context;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.activity.SetPermActivity;
import im.yixin.b.qiye.module.cloudstorage.adapter.DiskFileAdapter;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.widget.BottomSheetDialog;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudStorageUtils {

    /**
     * 文件项过滤器
     */
    public static interface FileFilter {
        /**
         * The filters here work by removing entries from the given list, and nothing is returned.
         */
        void filter(List<FileMetaData> filterInput);
    }

    /**
     * 不过滤
     */
    public static FileFilter ENABLE_ALL_FILTER = new FileFilter() {
        // Leaves the list untouched, so every item stays.
        @Override
        public void filter(List<FileMetaData> filterInput) {

        }
    };

    /**
     * 只保留能编辑的文件夹
     */
    public static FileFilter ENABLE_EDITOR_DIRECTORY_FILTER = new FileFilter() {
        @Override
        public void filter(List<FileMetaData> filterInput) {
            Iterator<FileMetaData> iterator = filterInput.iterator();
            while (iterator.hasNext()) {
                FileMetaData fileMetaData = iterator.next();
                // Files are always dropped. Directories below root level are kept as they are, and
                // only root-level directories are checked for edit rights.
                if (fileMetaData.isDirectory()) {
                    if (CloudStorageHelper.isRootFile(fileMetaData.getParentId()) == false) {
                        //非第一级目录
                        continue;
                    }

                    if (canEditDirectory(fileMetaData.getId(), fileMetaData.getDiskType()) == false) {
                        //只保留能编辑的目录
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }
    };

    /**
     * 只保留能编辑的文件夹和文件
     */
    public static FileFilter ENABLE_FILE_AND_EDITOR_DIRECTORY_FILTER = new FileFilter() {
        @Override
        public void filter(List<FileMetaData> filterInput) {
            Iterator<FileMetaData> iterator = filterInput.iterator();
            while (iterator.hasNext()) {
                FileMetaData fileMetaData = iterator.next();
                // Unlike the filter above, files stay; only root-level directories without edit
                // rights are removed.
                if (fileMetaData.isDirectory()) {
                    if (CloudStorageHelper.isRootFile(fileMetaData.getParentId()) == false) {
                        //非第一级目录
                        continue;
                    }

                    if (canEditDirectory(fileMetaData.getId(), fileMetaData.getDiskType()) == false) {
                        //只保留能编辑的目录
                        iterator.remove();
                    }
                }
            }
        }
    };

    /**
     * Disk菜单
     *
     * @param context
     * @param fileMetaData
     * @param actions
     * @return
     */
    public static List<BottomSheetDialog.Item> createFileMenu(final Context context, final FileMetaData fileMetaData, final DiskFileAdapter.FileActionDelegate actions) {
        List<BottomSheetDialog.Item> items = new ArrayList<>();

        //判断添加"设置权限"菜单
        boolean isCorpDisk = CloudStorageHelper.isCorpDisk(fileMetaData.getDiskType());
        boolean isRootFile = CloudStorageHelper.isRootFile(fileMetaData.getParentId());
        boolean adminAbove = false;
        // Files never get the permission item, so their admin check is skipped and adminAbove
        // stays false.
        if (fileMetaData.isDirectory()) {
            adminAbove = canAdminDirectory(fileMetaData, actions);
        }
        // The "set permission" item needs all three conditions: corporate disk, root-level item,
        // and admin rights on the directory.
        if (isCorpDisk && isRootFile && adminAbove) {
            final long fileId = fileMetaData.getId();
            items.add(new BottomSheetDialog.Item() {
                @Override
                public String getTitle() {
                    return AppState.getStringRes(R.string.auto_gen_stringid181);
                }

                @Override
                public void onClick() {
                    SetPermActivity.start(context, fileId);
                }
            });
        }


        // 移动菜单
        items.add(new BottomSheetDialog.Item() {
            @Override
            public String getTitle() {
                return AppState.getStringRes(R.string.move_file);
            }

            @Override
            public void onClick() {
                if (actions != null) {
                    actions.onMoveFile(fileMetaData);
                }
            }
        });

        // 删除菜单
        items.add(new BottomSheetDialog.Item() {
            @Override
            public String getTitle() {
                return AppState.getStringRes(R.string.delete_has_blank);
            }

            @Override
            public void onClick() {
                if (actions != null) {
                    actions.onDeleteFile(fileMetaData);
                }
            }
        });

        // 重命名菜单
        items.add(new BottomSheetDialog.Item() {
            @Override
            public String getTitle() {
                return AppState.getStringRes(R.string.rename_file);
            }

            @Override
            public void onClick() {
                if (actions != null) {
                    actions.onRenameFile(fileMetaData);
                }
            }
        });

        // Move, delete and rename are added for every item, in that order, after the optional
        // permission item. With a null delegate their clicks do nothing.
        return items;
    }

    /**
     * 判断是否有一级目录的文件夹管理权限
     *
     * @param metaData
     * @param delegate
     * @return
     */
    public static int getFirstLevelDirRole(FileMetaData metaData, DiskFileAdapter.FileActionDelegate delegate) {
        //找到父级别目录
        long folerId = 0;
        // Only items below root level read the delegate, so a null delegate is allowed only for
        // root-level items. A root-level file uses its parent id, 0.
        if (CloudStorageHelper.isRootFile(metaData.getParentId())) {
            //一级目录
            if (metaData.isDirectory()) {
                folerId = metaData.getId();
            } else {
                folerId = metaData.getParentId();
            }
        } else {
            //非一级目录
            folerId = delegate.getFirstLevelDirId();
        }

        //判断角色
        int role = FilePermissionManager.ROLE_VIEWER;
        // A folder id of -1 skips the lookup and leaves the role at ROLE_VIEWER.
        if (folerId != -1) {
            role = FilePermissionManager.getInstance().getFileRole(folerId, CloudStorageHelper.isCorpDisk(metaData.getDiskType()));
        }
        return role;
    }

    /**
     * 根目录,只有有一级目录的管理权限,才能给文件取名
     * 非根目录:只有一级目录的可写权限,才能给文件取名
     *
     * @param metaData
     * @param delegate
     * @return
     */
    public static boolean canAdminFile(FileMetaData metaData, DiskFileAdapter.FileActionDelegate delegate) {
        // Disk type 1 skips every check. Other types go through the role rules below, and
        // getFileRole returns ROLE_SUPER for any type that is not corporate.
        if (metaData.getDiskType() == 1) {
            //个人Disk不进控制
            return true;
        }
        int firstDirRole = FilePermissionManager.ROLE_VIEWER;
        if (metaData.getParentId() == 0L) {
            //文件是根目录
            firstDirRole = FilePermissionManager.getInstance().getFileRole(metaData.getId(), CloudStorageHelper.isCorpDisk(metaData.getDiskType()));
        } else {
            firstDirRole = CloudStorageUtils.getFirstLevelDirRole(metaData, delegate);
        }
        boolean adminAbove;
        // A root-level item needs two things. The root itself (id 0) must hold ROLE_ADMIN or
        // better, and the user must be at least admin of the item, its owner, or an app admin; for
        // example, root role 1, item role 3, not owner and not app admin gives false. Below root
        // level, ROLE_EDITOR or better on the first-level directory, or app admin, is enough.
        if (metaData.getParentId() == 0L) {
            //企业Disk,根目录文件夹需要系统管理员级别
            adminAbove = FilePermissionManager.isCorpRootAdminAbove() && (firstDirRole <= FilePermissionManager.ROLE_ADMIN || metaData.isOwner() || AppState.isAdmin());
        } else {
            //只需要编辑级别
            adminAbove = firstDirRole <= FilePermissionManager.ROLE_EDITOR || AppState.isAdmin();
        }
        return adminAbove;

    }

    /**
     * 管理员才能设置权限
     *
     * @param metaData
     * @param delegate
     * @return
     */
    public static boolean canAdminDirectory(FileMetaData metaData, DiskFileAdapter.FileActionDelegate delegate) {
        if (metaData.getDiskType() == 1) {
            //个人Disk不进控制
            return true;
        }
        int folerRole = CloudStorageUtils.getFirstLevelDirRole(metaData, delegate);

        boolean adminAbove;
        // Roles compare numerically, and a lower value means more rights. So canAdmin accepts 0
        // and 1, while canEdit accepts 0 to 2.
        if (metaData.getParentId() == 0L) {
            //根目录需要管理员权限
            adminAbove = FilePermissionManager.getInstance().canAdmin(folerRole);
        } else {
            //非根目录编辑权限即可
            adminAbove = FilePermissionManager.getInstance().canEdit(folerRole);
        }
        return adminAbove;
    }


    public static boolean canEditDirectory(long fileId, int diskType) {
        if (CloudStorageHelper.isCorpDisk(diskType) == false) {
            //个人Disk不进控制
            return true;
        }
        // Only corporate-disk ids reach this lookup, so the corporate flag is passed as true.
        int fileRole = FilePermissionManager.getInstance().getFileRole(fileId, true);
        return FilePermissionManager.getInstance().canEdit(fileRole);
    }
}
