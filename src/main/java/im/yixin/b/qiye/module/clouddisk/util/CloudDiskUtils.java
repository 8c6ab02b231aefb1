package im.yixin.b.qiye.module.clouddisk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.env.Env;
import im.yixin.b.qiye.common.env.ServerConfig;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.table.DiskStorageTableHelper;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.SyncFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.SyncFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.SyncFileTrans;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Helpers of the team cloud disk (and of the cloud storage's name checks): local paths of team
 * files, the page-by-page pull of a team's file list, and what to do when the team goes away.
 */
public class CloudDiskUtils {

    private static final String TAG = "CloudDiskUtils";
    private static final int SYNC_PAGE_SIZE = 100;

    /**
     * The drive server the team files are read from and written to: the production host in the
     * REL environment, the test host otherwise (as the office preview uses).
     */
    public static String getDriveBaseUrl() {
        if (ServerConfig.getServerSetting() != null) {
            return ServerConfig.getServerSetting() + "/drive/";
        }
        return ServerConfig.getAppEnv().equals(Env.REL) ? "https://drive.example/drive/" : "https://drive-test.example/drive/";
    }

    /** The reply codes of a request that never reached the server (timeout, no network, no body). */
    public static boolean isNetworkError(int code) {
        return code == -107 || code == -106 || code == -101;
    }

    public static void showShortToastInThread(final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(AppState.getContext(), resId);
            }
        });
    }

    /**
     * The file's path under the team file cache: the team id, then the names of its folders below
     * the root, then its own name. The root folder's path is the team id.
     */
    public static String getFilePath(TeamFileMeta meta) {
        LinkedList<String> names = new LinkedList<>();
        CDiskDataSource dataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
        if (meta.getParentId() > 0) {
            names.addFirst(meta.getName());
            long parentId = meta.getParentId();
            while (parentId > 0) {
                TeamFileMeta parent = dataSource.getTeamFileMetaById(parentId);
                if (parent == null || parent.getParentId() <= 0) {
                    break;
                }
                names.addFirst(parent.getName());
                parentId = parent.getParentId();
            }
        }
        names.addFirst(meta.getGroupId());
        return TextUtils.join(File.separator, names);
    }

    /** Whether every folder above the file, up to the root, is known on the device. */
    public static boolean checkLocalHasFullPath(TeamFileMeta meta) {
        CDiskDataSource dataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
        long parentId = meta.getParentId();
        while (parentId > 0) {
            TeamFileMeta parent = dataSource.getTeamFileMetaById(parentId);
            if (parent == null) {
                return false;
            }
            parentId = parent.getParentId();
        }
        return true;
    }

    /**
     * Pulls the team's files changed since the last sync, a page at a time, into the device's
     * list. Blocks: call it off the main thread. One pull at a time, and never beside a delete
     * (DeleteTeamFileTaskManager holds the same lock), so a page read before a delete cannot put
     * the deleted row back: the server's changes leave deleted files out.
     */
    public static synchronized void syncPullFileByPage(String groupId) {
        CDiskDataSource dataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
        long since = dataSource.getTeamSyncTime(groupId);
        long started = System.currentTimeMillis();
        int page = 0;
        boolean more = true;
        while (more) {
            SyncFileReqInfo reqInfo = new SyncFileReqInfo();
            reqInfo.setGroupId(groupId);
            reqInfo.setTimetag(since);
            reqInfo.setPage(page);
            reqInfo.setPageSize(SYNC_PAGE_SIZE);
            SyncFileTask task = new SyncFileTask(new SyncFileTrans(reqInfo), false);
            SyncFileResInfo resInfo = task.syncExecute();
            if (!task.isSucceed() || resInfo == null) {
                L.e(TAG, "syncPullFileByPage() failed at page " + page + ", error: " + task.getErrorCode());
                return;
            }
            List<TeamFileMeta> files = resInfo.getFileList();
            if (files != null) {
                for (TeamFileMeta meta : files) {
                    dataSource.insertOrUpdateTeamFileMeta(meta);
                }
            }
            more = resInfo.isHasMore() && files != null && !files.isEmpty();
            page++;
        }
        TeamFileMeta root = dataSource.getRootTeamFileMetaByTeamId(groupId);
        dataSource.setTeamSyncTime(groupId, root != null ? root.getFileId() : 0, started);
    }

    /**
     * The team was dismissed (20007) or the user was removed from it (20006): says so and closes
     * the screen showing its files.
     */
    public static void handleTeamRemovedOrKickOff(final Activity activity, Remote remote, Team team) {
        if (activity == null || activity.isFinishing() || remote == null) {
            return;
        }
        String tid = remote.getPayload() instanceof String ? (String) remote.getPayload() : null;
        if (team != null && tid != null && !TextUtils.equals(tid, team.getId())) {
            return;
        }
        String teamName = team != null && team.getName() != null ? team.getName() : "";
        String text = remote.getAction() == 20007
                ? AppState.getStringRes(R.string.auto_gen_stringid267) + teamName + AppState.getStringRes(R.string.auto_gen_stringid268)
                : AppState.getStringRes(R.string.auto_gen_stringid269) + teamName + "\"";
        ConfirmDialog.show(activity, null, text, activity.getString(R.string.iknow), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /** Whether a cloud storage file was downloaded already. */
    public static boolean isFileExist(FileMetaData meta) {
        return meta != null && new File(meta.getLocalPath()).exists();
    }

    /**
     * Whether the folder (of the corporate or personal storage) already holds an entry of that
     * name and kind, case ignored.
     */
    public static boolean checkFilenameDuplicated(int diskType, long dirId, String name, boolean isDir) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (FileMetaData meta : DiskStorageTableHelper.queryFileInDirectory(dirId, diskType)) {
            if (meta.isDirectory() == isDir && name.equalsIgnoreCase(meta.getFileName())) {
                return true;
            }
        }
        return false;
    }
}
