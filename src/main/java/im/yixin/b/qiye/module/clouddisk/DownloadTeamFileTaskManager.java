/*
 * Downloads one version of a team file into its cache path. The task gets a ticket, streams the
 * drive server's reply into "<target>.tmp", then renames that file over the target. Running tasks
 * sit in mRunning under a team, file and version key. download adds the key, and the task removes
 * it on the UI thread when it ends or is cancelled. Listeners hear progress only when the whole
 * percent changes, then exactly one of succeed, failed or cancelled.
 */
package im.yixin.b.qiye.module.clouddisk;

import android.os.AsyncTask;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.network.HttpsExecuter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Shared manager for downloading team files into the team file cache; every registered listener
 * hears about every download (progress in percent, then cancelled, failed or done).
 */
public class DownloadTeamFileTaskManager {

    /**
     * Created once inside the class lock. Being volatile lets callers that skip the lock see the
     * finished instance.
     */
    private static volatile DownloadTeamFileTaskManager sTaskManager;

    public static DownloadTeamFileTaskManager getInstance() {
        if (sTaskManager == null) {
            synchronized (DownloadTeamFileTaskManager.class) {
                if (sTaskManager == null) {
                    sTaskManager = new DownloadTeamFileTaskManager();
                }
            }
        }
        return sTaskManager;
    }

    public interface DownloadTeamFileListener {
        void onDownloadTeamFileProgressUpdate(long fileId, int version, int progress);

        void onDownloadTeamFileCancelled(long fileId, int version);

        void onDownloadTeamFileFailed(long fileId, int version, Exception e);

        void onDownloadTeamFileSucceed(long fileId, int version);
    }

    private final LinkedList<DownloadTeamFileListener> mListeners = new LinkedList<>();
    /**
     * Maps each key to its running task. An entry leaves only in onCancelled or onPostExecute, so
     * while it is there a new request for that version is ignored.
     */
    private final Map<String, DownloadTask> mRunning = new HashMap<>();

    private DownloadTeamFileTaskManager() {
    }

    public void registerListener(DownloadTeamFileListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterListener(DownloadTeamFileListener listener) {
        mListeners.remove(listener);
    }

    /** Starts the download unless that version of the file is downloading already; no file to fetch throws. */
    public void download(TeamFileMeta meta) throws ServerException {
        if (meta == null) {
            throw new ServerException(404, "no such file", null, null);
        }
        // A duplicate request returns without any callback. Listeners already receive the running
        // task's events.
        if (mRunning.containsKey(key(meta))) {
            return;
        }
        DownloadTask task = new DownloadTask(meta);
        mRunning.put(key(meta), task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isDownloading(TeamFileMeta meta) {
        return meta != null && mRunning.containsKey(key(meta));
    }

    /**
     * cancel(false) does not interrupt the thread. The read loop notices at its next chunk, and
     * the task then ends in onCancelled rather than onPostExecute.
     */
    public void cancel(TeamFileMeta meta) {
        if (meta == null) {
            return;
        }
        DownloadTask task = mRunning.get(key(meta));
        if (task != null) {
            task.cancel(false);
        }
    }

    /**
     * For example, team g1, file 42, version 3 gives "g1_42_3". Another version of the same file
     * gets its own key, so both can download at once.
     */
    private static String key(TeamFileMeta meta) {
        return meta.getGroupId() + "_" + meta.getFileId() + "_" + meta.getVersion();
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Exception> {

        private final TeamFileMeta meta;

        DownloadTask(TeamFileMeta meta) {
            this.meta = meta;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            File target = new File(meta.getAbsolutePath());
            // Writing to a temp file keeps a partial download from replacing the cached copy. The
            // outer finally deletes the temp file on every exit, including cancel and error.
            File temp = new File(target.getPath() + ".tmp");
            try {
                String ticket = TeamFileTransfer.requestTicket(meta.getGroupId());
                Request request = new Request.Builder().url(TeamFileTransfer.readUrl(meta, ticket)).build();
                Response response = HttpsExecuter.syncExecut(request);
                if (!response.isSuccessful()) {
                    return TeamFileTransfer.errorOf(response);
                }
                // contentLength is -1 when the reply gives no length, so the meta's size is used
                // instead. If that is also zero or below, every published percent is 0.
                long total = response.body().contentLength();
                if (total <= 0) {
                    total = meta.getSize();
                }
                File dir = target.getParentFile();
                // A missing folder that cannot be made is returned as the error rather than
                // thrown.
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    return new IOException("can't make " + dir);
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked before each write, so a cancelled task stops within one
                        // 8192-byte chunk. Returning null here still ends in onCancelled.
                        if (isCancelled()) {
                            return null;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: total 20000; after 8192 bytes the percent is 819200 / 20000 =
                        // 40, after 16384 it is 81, and at 20000 it is 100. Multiplying in long
                        // keeps done * 100 from overflowing on large files.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // The old copy is removed before the rename. If the rename then fails, the old
                // copy is already gone and the IOException is the result.
                if (target.exists()) {
                    target.delete();
                }
                if (!temp.renameTo(target)) {
                    return new IOException("can't move the download to " + target);
                }
                return null;
            } catch (Exception e) {
                L.e(DownloadTeamFileTaskManager.this, "download failed: " + e);
                return e;
            } finally {
                if (temp.exists()) {
                    temp.delete();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A copy is walked so a listener can unregister itself inside its callback.
            for (DownloadTeamFileListener listener : new LinkedList<>(mListeners)) {
                listener.onDownloadTeamFileProgressUpdate(meta.getFileId(), meta.getVersion(), values[0]);
            }
        }

        @Override
        protected void onCancelled(Exception e) {
            // The key goes before listeners run, so a listener may start the same download again
            // from this callback.
            mRunning.remove(key(meta));
            for (DownloadTeamFileListener listener : new LinkedList<>(mListeners)) {
                listener.onDownloadTeamFileCancelled(meta.getFileId(), meta.getVersion());
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // A null result means the file is in place. A non-null result is the error handed to
            // each listener.
            mRunning.remove(key(meta));
            for (DownloadTeamFileListener listener : new LinkedList<>(mListeners)) {
                if (e == null) {
                    listener.onDownloadTeamFileSucceed(meta.getFileId(), meta.getVersion());
                } else {
                    listener.onDownloadTeamFileFailed(meta.getFileId(), meta.getVersion(), e);
                }
            }
        }
    }
}
