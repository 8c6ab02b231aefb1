/*
 * Applies disk replies from the server to local storage. File metadata goes into
 * DiskStorageTableHelper, and permission records go into DiskPermissionTableHelper and the
 * in-memory FilePermissionManager. Each method reads the request and reply attached to a finished
 * transaction and casts them to its expected types, so another transaction type throws
 * ClassCastException. syncDiskPermission also starts further file syncs, which makes a permission
 * fetch the first step of a corporate-disk sync for non-admin users.
 */
package im.yixin.b.qiye.module.cloudstorage;

import android.text.TextUtils;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.table.DiskPermissionTableHelper;
import im.yixin.b.qiye.model.dao.table.DiskStorageTableHelper;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.model.PermissionMetaData;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.RenameFileReqInfo;
import im.yixin.b.qiye.network.http.req.SyncDiskFileReqInfo;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.res.CreateFolderResInfo;
import im.yixin.b.qiye.network.http.res.FetchDiskPermissionResInfo;
import im.yixin.b.qiye.network.http.res.SyncDiskFileResInfo;
import im.yixin.b.qiye.network.http.trans.CreateFolderTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 网盘文件管理
 */
public class DiskStorageDataManager {

    private DiskStorageDataManager() {

    }

    /**
     * 同步Disk文件元数据
     */
    public static final synchronized void syncDiskFile(FNHttpsTrans trans) {
        // Because the method is synchronized on the class, concurrent sync replies are applied one
        // at a time.
        SyncDiskFileReqInfo reqInfo = (SyncDiskFileReqInfo) trans.getReqData();
        SyncDiskFileResInfo data = (SyncDiskFileResInfo) trans.getResData();
        List<CreateFileResInfo> files = data.getFiles();

        long maxTime = 0;
        if (files != null) {
            for (CreateFileResInfo info : files) {
                // Each file takes the request's bizType as its disk type, and the loop tracks the
                // newest updateTime; for example, 100, 250 and 180 give 250.
                info.setDiskType(reqInfo.getBizType());
                if (info.getUpdateTime() > maxTime) {
                    maxTime = info.getUpdateTime();
                }
            }
        }
        long t1 = System.currentTimeMillis();
        DiskStorageTableHelper.update(files);
        long t2 = System.currentTimeMillis();
        // The stored sync time moves only when some file has a nonzero updateTime, so an empty or
        // null list leaves it as it was. bizType 0 writes the corporate time, 1 writes the
        // personal time, and any other value writes neither.
        if (maxTime != 0) {
            if (reqInfo.getBizType() == 0) {
                AccountPrefs.setCorpDiskSyncTime(maxTime);
            } else if (reqInfo.getBizType() == 1) {
                AccountPrefs.setPersonDiskSyncTime(maxTime);
            }
        }
    }

    /**
     * 1.刷新本地受限根目录权限
     * 2.获取受限目录下文件列表
     *
     * @param trans
     */
    public static void syncDiskPermission(FNHttpsTrans trans) {
        FetchDiskPermissionResInfo res = (FetchDiskPermissionResInfo) trans.getResData();
        List<PermissionMetaData> perms = res.getPerms();

        //刷新本地数据库
        DiskPermissionTableHelper.update(perms);

        //1.遍历本地根目录,对无权访问的根目录，进行删除
        List<Long> deleteFileIds = new ArrayList<>();
        List<FileMetaData> rootDirs = DiskStorageTableHelper.queryFileInDirectory(0L, 0);
        if (rootDirs != null) {
            for (FileMetaData root : rootDirs) {
                // Only root-level directories are checked; root-level files are never removed
                // here.
                if (root.isDirectory() == false) {
                    continue;
                }

                // A directory survives only if some permission record names its id, compared as a
                // string. A null perms list removes every root directory.
                if (perms != null) {
                    boolean control = false;
                    for (PermissionMetaData permissionMetaData : perms) {
                        if (TextUtils.equals(permissionMetaData.getFileId(), String.valueOf(root.getId()))) {
                            control = true;
                            break;
                        }
                    }
                    if (control == false) {
                        deleteFileIds.add(root.getId());
                    }
                } else {
                    deleteFileIds.add(root.getId());
                }
            }
        }
        if (deleteFileIds.size() > 0) {
            DiskStorageTableHelper.deleteFiles(deleteFileIds);
        }


        //Disk密级
        if (perms != null) {
            List<String> fileIds = new ArrayList<>();
            // The reset happens only when perms arrived; with null perms the earlier in-memory
            // roles stay.
            FilePermissionManager.getInstance().resetPermission();

            //有时一级目录会设置两种权限,先算有限取一个最高的
            Map<String, PermissionMetaData> maxPermissions = new HashMap<>();
            for (PermissionMetaData roleType : perms) {
                // For each file id the lowest roleType wins, since a lower value means more
                // rights, and a tie replaces the earlier record. Example: records for "7" with
                // roles 2 then 1 keep 1, and records with 1 then 2 also keep 1.
                if (maxPermissions.containsKey(roleType.getFileId()) && maxPermissions.get(roleType.getFileId()).getRoleType() < roleType.getRoleType()) {
                    continue;
                } else {
                    maxPermissions.put(roleType.getFileId(), roleType);
                }
            }

            Iterator<PermissionMetaData> iterator = maxPermissions.values().iterator();
            while (iterator.hasNext()) {
                PermissionMetaData r = iterator.next();
                // A file id that is not a decimal long makes Long.parseLong throw
                // NumberFormatException.
                FilePermissionManager.getInstance().update(Long.parseLong(r.getFileId()), r.getRoleType());
                fileIds.add(r.getFileId());
            }

            if (fileIds.size() > 0) {
                String queryString = TextUtils.join(",", fileIds);
                // The permitted root directories are synced together as one comma-joined id list,
                // such as "7,9".
                FNHttpClient.syncFile(true, queryString);
            }
        }
        // This general sync from "0" is issued whether or not perms arrived.
        FNHttpClient.syncFile(true, String.valueOf(0), false);
    }


    /**
     * 创建单个文件
     *
     * @param data
     */
    public static void createFile(CreateFileResInfo data) {
        // A single file is wrapped in a one-element list so the table's list update can be reused.
        List<CreateFileResInfo> list = new ArrayList<>(1);
        list.add(data);
        DiskStorageTableHelper.update(list);
    }

    /**
     * 创建单个文件夹
     *
     * @param httpsTrans
     */
    public static void createFolder(FNHttpsTrans httpsTrans) {
        CreateFolderResInfo res = (CreateFolderResInfo) ((CreateFolderTrans) httpsTrans).getResData();
        DiskStorageTableHelper.update(res.getFiles());
    }

    /**
     * 重命名
     *
     * @param httpsTrans
     */
    public static void rename(FNHttpsTrans httpsTrans) {
        // A failed rename leaves the local name untouched. The row keeps a file's name without its
        // suffix, as the server's reply gives it; the request's name carries the suffix.
        if (!httpsTrans.isSuccess()) {
            return;
        }

        RenameFileReqInfo reqInfo = (RenameFileReqInfo) httpsTrans.getReqData();
        CreateFileResInfo res = (CreateFileResInfo) httpsTrans.getResData();
        // If the reply has no body, the name from the request is written instead.
        DiskStorageTableHelper.updateFileName(reqInfo.getFileId(), res != null ? res.getName() : reqInfo.getFileName());
    }
}
