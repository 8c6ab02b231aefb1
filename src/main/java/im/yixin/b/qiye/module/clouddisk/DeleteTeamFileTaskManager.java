/*
 * Deletes a batch of team files on a pool thread, then tells every registered listener on the UI
 * thread which ids went. A file with an id above zero is first marked deleted on the server. Any
 * other file has its pending upload cancelled instead. Its local row and the copy on disk are
 * removed only after that, so a file whose server call failed keeps both and is left out of the
 * reported ids.
 */
package im.yixin.b.qiye.module.clouddisk;

import android.os.AsyncTask;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.UpdateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.UpdateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.UpdateFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared manager for deleting team files; like moving, every registered listener hears about
 * every deletion: whether a single file was asked for, and the ids actually deleted. A file not
 * uploaded yet (negative id) is only removed from the device.
 */
public class DeleteTeamFileTaskManager {

    /**
     * Created once inside the class lock. Being volatile lets callers that skip the lock see the
     * fully built manager.
     */
    private static volatile DeleteTeamFileTaskManager sTaskManager;

    public static DeleteTeamFileTaskManager getInstance() {
        if (sTaskManager == null) {
            synchronized (DeleteTeamFileTaskManager.class) {
                if (sTaskManager == null) {
                    sTaskManager = new DeleteTeamFileTaskManager();
                }
            }
        }
        return sTaskManager;
    }

    public interface DeleteTeamFileListener {
        void onDeleted(boolean isSingle, List<Long> fileIds);
    }

    /**
     * Holds no duplicates. Notification walks a copy of this list, so a listener may unregister
     * itself from inside onDeleted.
     */
    private final LinkedList<DeleteTeamFileListener> mListeners = new LinkedList<>();
    private final CDiskDataSource mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();

    private DeleteTeamFileTaskManager() {
    }

    public void registerListener(DeleteTeamFileListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterListener(DeleteTeamFileListener listener) {
        mListeners.remove(listener);
    }

    /**
     * A null or empty list does nothing and notifies nobody. Files are handled one by one in
     * order, and a failure is logged and skipped without stopping the rest.
     */
    public void delete(final List<TeamFileMeta> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        new AsyncTask<Void, Void, List<Long>>() {
            @Override
            protected List<Long> doInBackground(Void... params) {
                List<Long> deleted = new ArrayList<>();
                // not beside a pull of the team's files (see CloudDiskUtils.syncPullFileByPage)
                synchronized (CloudDiskUtils.class) {
                    for (TeamFileMeta meta : files) {
                        if (deleteFile(meta)) {
                            deleted.add(meta.getFileId());
                        }
                    }
                }
                return deleted;
            }

            @Override
            protected void onPostExecute(List<Long> deleted) {
                for (DeleteTeamFileListener listener : new LinkedList<>(mListeners)) {
                    // isSingle follows the request size, not the result. For example, one file
                    // asked for whose server call fails gives true with an empty list.
                    listener.onDeleted(files.size() == 1, deleted);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns false only when the server call fails. An id of zero or below never reaches the
     * server.
     */
    private boolean deleteFile(TeamFileMeta meta) {
        if (meta.getFileId() > 0) {
            UpdateFileMetaReqInfo reqInfo = new UpdateFileMetaReqInfo();
            reqInfo.setGroupId(meta.getGroupId());
            reqInfo.setFileId(meta.getFileId());
            reqInfo.setParentId(meta.getParentId());
            reqInfo.setName(meta.getName());
            reqInfo.setTransmitId(meta.getTransmitId());
            reqInfo.setLocalVersion(meta.getVersion());
            reqInfo.setDeleted(true);
            UpdateFileMetaTask task = new UpdateFileMetaTask(new UpdateFileMetaTrans(reqInfo), false);
            task.syncExecute();
            if (!task.isSucceed()) {
                L.e(this, "delete " + meta.getName() + " failed, error: " + task.getErrorCode());
                return false;
            }
        } else {
            UploadTeamFileTaskManager.getInstance().cancel(meta);
        }
        // The path is read before the row is deleted. A folder is removed with its content, and a
        // plain file alone.
        String path = meta.getAbsolutePath();
        mDataSource.deleteTeamFile(meta);
        if (meta.isDir()) {
            TeamFileUtil.deleteDirectory(path);
        } else {
            TeamFileUtil.deleteFile(path);
        }
        return true;
    }
}
