/*
 * Static helpers for the disk module that pick a file's icon, reset and key upload records, order
 * those records for display, and choose the first request of a remote sync. Disk type 0 counts as
 * the corporate disk, and a parent id of 0 marks a root-level item; the permission utilities and
 * the data manager in this package reuse both tests.
 */
package im.yixin.b.qiye.module.cloudstorage;

import android.text.TextUtils;
import android.widget.ImageView;

import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.cloudstorage.model.DiskFileUploadRecord;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.file.FileUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Disk体系辅助类
 */
public class CloudStorageHelper {
    private CloudStorageHelper() {
    }

    /**
     * 加载文件图标
     *
     * @param imageview
     * @param localpath
     * @param extention 扩展名
     */
    public static void showFileIcon(final ImageView imageview, String localpath, String extention) {
        // The gif test runs first, so gif goes to displayGif even if isImageExtension also accepts
        // it. The match is case-sensitive, so "GIF" falls through to the later branches.
        if (TextUtils.equals("gif", extention)) {
            ImageLoaderHelper.displayGif(localpath, imageview);
        } else if (FileUtil.isImageExtension(extention)) {
            ImageLoaderHelper.display(localpath, imageview);
        } else {
            imageview.setImageResource(FileIconMapper.getDetailIconForPath(extention));
        }
    }

    /**
     * 重置记录状态
     *
     * @param record
     */
    public static final void resetRecordStatus(DiskFileUploadRecord record) {
        record.setStatus(1);
        record.setFailReason(null);
        // A fresh timetag moves the record to the newest place among records of the same status
        // when sortFileItem orders them.
        record.setTimetag(System.currentTimeMillis());
        record.setTotal(0);
        record.setUpload(0);
    }

    public static final String generateTaskKey(DiskFileUploadRecord record) {
        // Example: path /sdcard/a.txt, directory 12 and disk type 0 give "/sdcard/a.txt_12_0". The
        // same file queued to another directory gets a different key, so isSame treats the two as
        // separate tasks.
        return record.getLocalPath() + "_" + record.getDirectoryId() + "_" + record.getDiskType();
    }

    /**
     * 比较两个记录是否一样
     *
     * @param r1
     * @param r2
     */
    public static final boolean isSame(DiskFileUploadRecord r1, DiskFileUploadRecord r2) {
        return generateTaskKey(r1).equals(generateTaskKey(r2));
    }

    /**
     * 返回同步远程文件的网络请求
     *
     * @param diskType
     * @return
     */
    public static final HttpTrans syncRemoteFile(int diskType) {
        // A corporate-disk admin syncs from "0" directly. Other corporate users fetch permissions
        // first, and syncDiskPermission then issues the file syncs itself.
        if (isCorpDisk(diskType)) {
            if (AppState.isAdmin()) {
                return FNHttpClient.syncFile(true, String.valueOf(0));
            } else {
                return FNHttpClient.fetchDiskPermission();
            }
        } else {
            return FNHttpClient.syncFile(false, String.valueOf(0));
        }
    }

    /**
     * 按状态和时间排序上传记录
     *
     * @param list
     */
    public static final void sortFileItem(List<DiskFileUploadRecord> list) {
        Collections.sort(list, new Comparator<DiskFileUploadRecord>() {
            @Override
            public int compare(DiskFileUploadRecord o1, DiskFileUploadRecord o2) {
                // Status 3 goes ahead of every other status. Among the rest, higher status comes
                // first and then newer timetag; for example, statuses 1, 3, 2 sort to 3, 2, 1.
                if (o1.getStatus() == 3 && o2.getStatus() != 3) {//状态3永远排在最前
                    return -1;
                }
                if (o2.getStatus() == 3 && o1.getStatus() != 3) {
                    return 1;
                }
                int result = o2.getStatus() - o1.getStatus();
                if (result == 0) {
                    long time = o2.getTimetag() - o1.getTimetag();
                    if (time == 0) {
                        return 0;
                    } else if (time > 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    return result;
                }
            }
        });

    }

    public static final boolean isCorpDisk(int diskType) {
        if (diskType == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * [desc]:根目录
     *
     * @param parentId
     * @return
     */
    public static final boolean isRootFile(long parentId) {
        return parentId == 0L;
    }
}
