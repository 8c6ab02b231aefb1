/*
 * Uploads local team files, one task each on the thread pool. A task asks for a ticket, posts the
 * content to the drive server to get a transmitId, then creates the file under its parent folder.
 * On success the local row is swapped for the server's meta, and the copy moves if the new path
 * differs. Tasks are keyed by team and local id, and every callback runs on the UI thread with the
 * meta passed in. So listeners hear the local id and version even after the server has assigned
 * new ones.
 */
package im.yixin.b.qiye.module.clouddisk;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.CreateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.UploadListener;
import im.yixin.b.qiye.module.clouddisk.task.network.base.FileRequestBody;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.b.qiye.module.clouddisk.util.network.HttpsExecuter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Shared manager for uploading the files the user added to a team's cloud disk (dirty, with a
 * negative id until the server knows them): the content goes to the drive server, then the file
 * is created in its folder and the local row takes the server's meta. Listeners hear about every
 * upload under the file's local id.
 */
public class UploadTeamFileTaskManager {

    /**
     * Created once inside the class lock. Being volatile lets callers outside the lock see the
     * finished instance.
     */
    private static volatile UploadTeamFileTaskManager sTaskManager;

    public static UploadTeamFileTaskManager getInstance() {
        if (sTaskManager == null) {
            synchronized (UploadTeamFileTaskManager.class) {
                if (sTaskManager == null) {
                    sTaskManager = new UploadTeamFileTaskManager();
                }
            }
        }
        return sTaskManager;
    }

    public interface UploadTeamFileListener {
        void onUploadTeamFileProgressUpdate(long fileId, int version, long uploadedSize);

        void onUploadTeamFileCancelled(long fileId, int version);

        void onUploadTeamFileFailed(long fileId, int version, Exception e);

        void onUploadTeamFileSucceed(long fileId, int version);
    }

    private final LinkedList<UploadTeamFileListener> mListeners = new LinkedList<>();
    /**
     * Maps each key to its running task, and an entry leaves only in onCancelled or onPostExecute.
     * DeleteTeamFileTaskManager cancels through this map for files not yet uploaded.
     */
    private final Map<String, UploadTask> mRunning = new HashMap<>();
    private final CDiskDataSource mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();

    private UploadTeamFileTaskManager() {
    }

    public void registerListener(UploadTeamFileListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterListener(UploadTeamFileListener listener) {
        mListeners.remove(listener);
    }

    /** Starts uploading each file that is not uploading already. */
    public void upload(List<TeamFileMeta> files) {
        // A null list does nothing. Null entries and files already uploading are skipped, and
        // every other file starts its own task, so several upload in parallel.
        if (files == null) {
            return;
        }
        for (TeamFileMeta meta : files) {
            if (meta == null || mRunning.containsKey(key(meta))) {
                continue;
            }
            UploadTask task = new UploadTask(meta);
            mRunning.put(key(meta), task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public boolean isUploading(TeamFileMeta meta) {
        return meta != null && mRunning.containsKey(key(meta));
    }

    /**
     * cancel(false) does not interrupt the thread. doInBackground checks isCancelled only after
     * the ticket and after the content upload. A cancel after the second check does not stop the
     * create call, yet the task still ends in onCancelled.
     */
    public void cancel(TeamFileMeta meta) {
        if (meta == null) {
            return;
        }
        UploadTask task = mRunning.get(key(meta));
        if (task != null) {
            task.cancel(false);
        }
    }

    /**
     * The version is not part of the key, unlike downloads. For example, team g1 and local id -5
     * give "g1_-5".
     */
    private static String key(TeamFileMeta meta) {
        return meta.getGroupId() + "_" + meta.getFileId();
    }

    private class UploadTask extends AsyncTask<Void, Long, Exception> {

        private final TeamFileMeta meta;
        /**
         * Each callback's byte count is added here, so this holds the running total that is
         * published as progress.
         */
        private long uploaded;

        UploadTask(TeamFileMeta meta) {
            this.meta = meta;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            String oldPath = meta.getAbsolutePath();
            File file = new File(oldPath);
            // A missing local copy fails the task at once, before any network call.
            if (!file.exists()) {
                return new IOException("nothing to upload at " + oldPath);
            }
            try {
                String ticket = TeamFileTransfer.requestTicket(meta.getGroupId());
                if (isCancelled()) {
                    return null;
                }
                // The MIME type comes from the lowercased suffix of the name. When the map knows
                // no type for it, application/octet-stream is sent instead.
                String suffix = TeamFileUtil.getSuffix(meta.getName()).toLowerCase();
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                FileRequestBody body = new FileRequestBody(file, TextUtils.isEmpty(mime) ? "application/octet-stream" : mime, 0,
                        new UploadListener() {
                            @Override
                            public void onUploaded(long bytes) {
                                uploaded += bytes;
                                publishProgress(uploaded);
                            }
                        });
                Request request = new Request.Builder().url(TeamFileTransfer.uploadUrl(meta, ticket)).post(body).build();
                Response response = HttpsExecuter.syncExecut(request);
                if (!response.isSuccessful()) {
                    return TeamFileTransfer.errorOf(response);
                }
                // The reply must be JSON with a non-empty transmitId, which links the uploaded
                // content to the create call below. A null reply or missing field fails the task.
                JSONObject reply = JSON.parseObject(response.body().string());
                String transmitId = reply == null ? null : reply.getString("transmitId");
                if (TextUtils.isEmpty(transmitId)) {
                    return new IOException("the drive server gave no transmitId");
                }
                if (isCancelled()) {
                    return null;
                }

                CreateFileMetaReqInfo reqInfo = new CreateFileMetaReqInfo();
                reqInfo.setGroupId(meta.getGroupId());
                reqInfo.setParentId(meta.getParentId());
                reqInfo.setName(meta.getName());
                reqInfo.setDir(false);
                reqInfo.setTransmitId(transmitId);
                reqInfo.setOverwrite(false);
                CreateFileMetaTask task = new CreateFileMetaTask(new CreateFileMetaTrans(reqInfo), false);
                FileMetaResInfo resInfo = task.syncExecute();
                // A failed create returns the task's own exception, or an IOException with the
                // error code when there is none. The local row and copy stay unchanged in that
                // case.
                if (!task.isSucceed() || resInfo == null) {
                    Exception e = task.getException();
                    return e != null ? e : new IOException("creating the file failed, error " + task.getErrorCode());
                }

                // The local row and copy now belong to the server's file.
                TeamFileMeta created = TeamFileMeta.fromResInfo(resInfo);
                // The local row is deleted before the server's meta is written, so the two rows do
                // not coexist.
                mDataSource.deleteTeamFile(meta);
                mDataSource.insertOrUpdateTeamFileMeta(created);
                String newPath = created.getAbsolutePath();
                // The copy moves by copy and delete only when the server's meta maps to another
                // path. Equal paths leave the file where it is.
                if (!TextUtils.equals(oldPath, newPath)) {
                    TeamFileUtil.copyFile(oldPath, newPath);
                    TeamFileUtil.deleteFile(oldPath);
                }
                return null;
            } catch (Exception e) {
                // Any exception, including ticket failures and JSON parsing errors, becomes the
                // result and reaches listeners as a failure.
                L.e(UploadTeamFileTaskManager.this, "upload failed: " + e);
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Progress carries bytes sent so far, not a percent as in downloads.
            for (UploadTeamFileListener listener : new LinkedList<>(mListeners)) {
                listener.onUploadTeamFileProgressUpdate(meta.getFileId(), meta.getVersion(), values[0]);
            }
        }

        @Override
        protected void onCancelled(Exception e) {
            // The key goes before listeners run, so a listener may start the same upload again
            // from this callback.
            mRunning.remove(key(meta));
            for (UploadTeamFileListener listener : new LinkedList<>(mListeners)) {
                listener.onUploadTeamFileCancelled(meta.getFileId(), meta.getVersion());
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // A null result means the file now exists on the server. Listeners still get the local
            // id and version, not the server's new ones.
            mRunning.remove(key(meta));
            for (UploadTeamFileListener listener : new LinkedList<>(mListeners)) {
                if (e == null) {
                    listener.onUploadTeamFileSucceed(meta.getFileId(), meta.getVersion());
                } else {
                    listener.onUploadTeamFileFailed(meta.getFileId(), meta.getVersion(), e);
                }
            }
        }
    }
}
