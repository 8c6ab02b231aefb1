/*
 * Moves team files into a target folder on a background thread and tells registered listeners the
 * outcome. `move` rejects the request up front when the first item already sits in the target or
 * the network is down, toasting and notifying listeners with a failed result. Otherwise it starts
 * a `MoveFileTask`, which handles the items in order. An item with a negative file id is copied
 * locally; any other item is sent to the server as a metadata update. Either way the resulting
 * metadata is saved to the local database, and the moved ids reach every listener from
 * `onPostExecute`.
 */
package im.yixin.b.qiye.module.clouddisk;

import android.os.AsyncTask;
import android.text.TextUtils;

import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.exceptions.TaskCancelException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.UpdateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.UpdateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.UpdateFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MoveTeamFileTaskManager {

    private static final String TAG = MoveTeamFileTaskManager.class.getSimpleName();
    private static MoveTeamFileTaskManager sTaskManager;
    /**
     * Lazily creates the single shared instance under a class lock, checking for null again inside
     * the lock so that two racing callers build only one.
     */
    public static MoveTeamFileTaskManager getInstance(){
        if(sTaskManager == null){
            synchronized (MoveTeamFileTaskManager.class){
                if(sTaskManager == null){
                    sTaskManager = new MoveTeamFileTaskManager();
                }
            }
        }

        return sTaskManager;
    }

    /**
     * Listeners are notified on every outcome, in registration order. A listener registered twice
     * gets each callback twice, and `LinkedList.remove` drops only its first occurrence.
     */
    private LinkedList<MoveTeamFileListener> mMoveListenerList;
    private long mBatchId;
    private CDiskDataSource mDataSource;

    private MoveTeamFileTaskManager(){
        sTaskManager = this;
        mMoveListenerList = new LinkedList<MoveTeamFileListener>();
        mBatchId = System.currentTimeMillis();
        mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
    }

    public void registerListener(MoveTeamFileListener listener){
        if(mMoveListenerList != null){
            mMoveListenerList.add(listener);
        }
    }

    public void unRegisterListener(MoveTeamFileListener listener){
        if(mMoveListenerList != null){
            mMoveListenerList.remove(listener);
        }
    }

    public void move(List<TeamFileMeta> metaList, long targetDir){
        // Only the first item's parent is compared, so the whole batch is rejected on it. For
        // example, moving [a, b] with a.parentId == 7 into folder 7 toasts and fails even when b
        // lives elsewhere.
        if(metaList != null && metaList.size() > 0 && metaList.get(0).getParentId() == targetDir){
            ToastUtils.showToast(AppState.getContext(), R.string.file_already_here);
            for(MoveTeamFileListener listener : mMoveListenerList){
                listener.onMoved(false, null);
            }
            return;
        }
        // Checked before any task starts, so an offline move fails at once with a toast.
        if(!NetworkUtils2.isNetworkAvailable(AppState.getContext())){
            ToastUtils.showToast(AppState.getContext(), R.string.net_broken);
            for(MoveTeamFileListener listener : mMoveListenerList){
                listener.onMoved(false, null);
            }
            return;
        }
        int size = metaList == null ? 0 : metaList.size();
        // When online, a null or empty list ends here with no task and no listener callback.
        if(metaList != null && metaList.size() > 0){
            new MoveFileTask(metaList, targetDir, false){
                @Override
                protected void onPostExecute(List<Long> fileIds) {
                    // Runs on the main thread after `doInBackground`. `fileIds` is never null and
                    // holds only the moved ids, in list order. If the task is cancelled,
                    // `AsyncTask` calls `onCancelled` instead and listeners hear nothing.
                    for(MoveTeamFileListener listener : mMoveListenerList){
                        listener.onMoved(metaList.size() == 1, fileIds);
                    }
                }
            }.execute();
        }
    }
    /**
     * `isSucceed` is false with null `fileIds` when `move` rejects the request before starting a
     * task.
     */
    public interface MoveTeamFileListener{
        void onMoved(boolean isSucceed, List<Long> fileIds);
    }

    private class MoveFileTask extends AsyncTask<Void, Long, List<Long>>{

        private List<TeamFileMeta> moveMetas;
        private long targetDirId;
        private Exception exception;
        boolean isBatch = false;

        public MoveFileTask(List<TeamFileMeta> moveMetas, long targetDir, boolean isBatch){
            this.moveMetas = moveMetas;
            this.isBatch = isBatch;
            this.targetDirId = targetDir;
        }
        @Override
        protected List<Long> doInBackground(Void... params) {
            List<Long> movedIds = new ArrayList<Long>();
            // The whole loop sits in one try, so the first exception, cancellation included, stops
            // the remaining items. The ids collected before it are still returned.
            try {
                for(TeamFileMeta meta : moveMetas){
                    if(moveFile(meta)){
                        movedIds.add(meta.getFileId());
                    }
                }
            } catch (Exception e){
                exception = e;
                e.printStackTrace();
            }
            return movedIds;
        }

        /**
         * Returns true only when a local database write succeeded. Cancellation is checked before
         * each item, and any failure not matched by the switch below simply yields false.
         */
        private boolean moveFile(TeamFileMeta moveMeta) throws Exception {
            boolean flag = false;
            if (isCancelled()) {
                throw new TaskCancelException();
            }

            // The old path is read before the parent id changes and the target path after it,
            // because getAbsolutePath follows the parent id. The old parent id is restored when
            // the move fails.
            long oldParentId = moveMeta.getParentId();
            String oldAbsPath = moveMeta.getAbsolutePath();
            moveMeta.setParentId(targetDirId);
            String targetAbsPath = moveMeta.getAbsolutePath();

            // ServerException#20108: name conflict, rename with the advised name and retry
            // ServerException#20101: file state changed, only alert when moving a single file
            if(moveMeta.getFileId() < 0){
                // fileId为负，直接复制到目标路径
                TeamFileUtil.copyFile(oldAbsPath, targetAbsPath);
                // The meta already carries `targetDirId` here, so the saved row records the new
                // parent.
                flag = mDataSource.insertOrUpdateTeamFileMeta(moveMeta);
            }else{
                UpdateFileMetaReqInfo updateFileMetaReqInfo = new UpdateFileMetaReqInfo();
                updateFileMetaReqInfo.setGroupId(moveMeta.getGroupId());
                updateFileMetaReqInfo.setFileId(moveMeta.getFileId());
                updateFileMetaReqInfo.setParentId(moveMeta.getParentId());
                updateFileMetaReqInfo.setName(moveMeta.getName());
                updateFileMetaReqInfo.setOverwrite(false);
                updateFileMetaReqInfo.setTransmitId(moveMeta.getTransmitId());
                updateFileMetaReqInfo.setLocalVersion(moveMeta.getVersion());

                UpdateFileMetaTrans updateFileMetaTrans = new UpdateFileMetaTrans(updateFileMetaReqInfo);
                UpdateFileMetaTask updateFileMetaHttpTask = new UpdateFileMetaTask(updateFileMetaTrans, false);
                FileMetaResInfo resultObj = updateFileMetaHttpTask.syncExecute();

                if (updateFileMetaHttpTask.isSucceed() && resultObj != null) {
                    TeamFileMeta fileResultObj = TeamFileMeta.fromResInfo(resultObj);

                    // The server's returned metadata is stored instead of `moveMeta`.
                    flag = mDataSource.insertOrUpdateTeamFileMeta(fileResultObj);
                } else {
                    Exception ex = updateFileMetaHttpTask.getException();
                    if (ex != null && ex instanceof ServerException) {
                        ServerException se = (ServerException) ex;
                        int errCode = se.getError();
                        switch (errCode) {
                            // 同名
                            case 20108:
                                String forceChangeName = se.getAdviceName();
                                if(!TextUtils.isEmpty(forceChangeName)){
                                    moveMeta.setName(forceChangeName);
                                    // The retry recurses with the advised name. Its own
                                    // `oldParentId` is already `targetDirId`, but if it fails this
                                    // call's flag is false and the original parent is restored.
                                    // The new name stays on `moveMeta` either way.
                                    flag = moveFile(moveMeta);
                                }else{
                                    flag = false;
                                }
                                break;
                            // 文件状态已变化 - move_failed_for_file_state_changed
                            case 20101:
                                // `flag` stays false in this branch, so the item is left out of
                                // the result and its parent restored.
                                if(moveMetas.size() == 1){
                                    CloudDiskUtils.showShortToastInThread(R.string.move_failed_for_file_state_changed);
                                }
                                break;

                        }
                    }
                }
            }

            if(!flag){
                moveMeta.setParentId(oldParentId);
            }
            return flag;
        }
    }
}
