/*
 * Downloads a message's remote file into the image loader's disk cache on a background executor
 * and reports progress, success or failure to listeners on the main thread. download keeps one
 * DownloadTask per URL in downloadTasks; its downloading flag keeps a URL from being fetched twice
 * at once, and downloadingUuids lets isDownloading answer by message. cancel only raises a task's
 * flag, and the worker checks it before starting and after each chunk. On cancel, cleanUp drops
 * the task and the partial file without any callback. On success or failure, the task leaves the
 * map only inside the posted main-thread runnable.
 */
package im.yixin.qiye.module.session.helper;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.qiye.common.bitmap.BitmapRotator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageFileDownloader {
    /**
     * Created lazily by the synchronized getInstance and shared by every caller.
     */
    private static MessageFileDownloader instance;

    /**
     * Keyed by download URL; a task stays here from its first download call until cleanUp or the
     * posted success or failure runnable removes it.
     */
    private Map<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();

    private List<ProgressListener> progressListeners = new ArrayList<>();

    private List<DownloadListener2> listeners = new ArrayList<>();

    /**
     * Holds the uuid of the message that created each live task; the uuid is removed on success,
     * failure or cleanup.
     */
    private Set<String> downloadingUuids = Collections.synchronizedSet(new HashSet<String>());

    private Handler handler = new Handler(Looper.getMainLooper());

    private MessageFileDownloader() {
    }

    public static synchronized MessageFileDownloader getInstance() {
        if (instance == null) {
            instance = new MessageFileDownloader();
        }
        return instance;
    }

    public void download(IMMessage message) {
        final String url = BitmapRotator.getDownloadUrl(message);
        // A second message with the same URL reuses the existing task without adding its uuid, so
        // isDownloading reports only the first message.
        if (!downloadTasks.containsKey(url)) {
            downloadTasks.put(url, new DownloadTask(message));
            downloadingUuids.add(message.getUuid());
        }

        final DownloadTask task = downloadTasks.get(url);
        // Only the caller that switches downloading from false to true starts the worker. Only
        // cleanUp resets the flag, so after a success or failure, calls for the same URL return
        // here until the posted runnable removes the task.
        if (!task.downloading.compareAndSet(false, true)) {
            return;
        }

        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (task.cancelled.get()) {
                    cleanUp(url, task);
                    return;
                }

                task.downloading.set(true);

                // Writes straight into the disk cache file for the URL; if there is no cache file,
                // the download fails with FileNotFoundException.
                File destFile = ImageLoaderHelper.getDiskCacheFile(url);
                if (destFile == null) {
                    notifyFailure(url, task, new FileNotFoundException());
                    return;
                }

                Request request = new Request.Builder()
                    .url(url)
                    .build();

                InputStream is = null;
                FileOutputStream fos = null;
                long count = 0;
                long length = 0;
                byte[] buffer = new byte[2048];
                try {
                    Response response = OkHttpUtil.CLIENT.newCall(request).execute();
                    is = response.body().byteStream();
                    // The body stream is taken before the status check so that the finally block
                    // also closes it for an unsuccessful reply.
                    if (!response.isSuccessful()) {
                        notifyFailure(url, task, new IOException("HTTP " + response.code()));
                        return;
                    }
                    length = response.body().contentLength();
                    fos = new FileOutputStream(destFile);

                    int read = -1;
                    while ((read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);

                        count += read;
                        // Percentage of the content length: 1024 of 4096 bytes gives 25.
                        // contentLength() is -1 when the size is unknown, which makes the value
                        // negative.
                        task.progress = (int)((count * 1.0f / length) * 100);

                        // Cancellation is checked after each chunk of up to 2048 bytes. A
                        // cancelled download gets neither a success nor a failure callback, and
                        // cleanUp deletes the cache file.
                        if (task.cancelled.get()) {
                            cleanUp(url, task);
                            return;
                        }
                        notifyProgress(url, task, count, length);
                    }
                    fos.flush();

                    notifySuccess(url, task);
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyFailure(url, task, e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted once per chunk; cancelled is checked when the runnable runs, so progress queued
     * before a cancel isn't delivered after it.
     */
    private void notifyProgress(final String url, final DownloadTask task, final long count, final long length) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener progressListener : progressListeners) {
                    if (task.cancelled.get()) {
                        continue;
                    }
                    progressListener.onProgress(url, task.message, count, length);
                }
            }
        });
    }

    private void notifySuccess(final String url, final DownloadTask task) {
        // The uuid is dropped at once on the worker thread, so isDownloading turns false before
        // listeners hear the result.
        downloadingUuids.remove(task.message.getUuid());
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadTasks.remove(url);
                BitmapRotator.onFileDownloaded(task.message);


                for (DownloadListener2 listener : listeners) {
                    listener.onDownloadSuccess(url, task.message);
                }
            }
        });
    }

    private void notifyFailure(final String url, final DownloadTask task, final Exception e) {
        downloadingUuids.remove(task.message.getUuid());
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadTasks.remove(url);
                for (DownloadListener2 listener : listeners) {
                    listener.onDownloadFailed(url, task.message, e);
                }
            }
        });
    }

    /**
     * Runs on the worker thread. Resetting the flag and removing the task let a later download of
     * the URL start afresh, and the cache file, possibly half written, is deleted.
     */
    private void cleanUp(String url, DownloadTask task) {
        task.downloading.set(false);
        downloadTasks.remove(url);

        File file = ImageLoaderHelper.getDiskCacheFile(url);
        if (file != null) {
            file.delete();
        }
        downloadingUuids.remove(task.message.getUuid());
    }

    /**
     * Does nothing for an unknown URL; a task whose worker hasn't started yet ends as soon as the
     * worker runs.
     */
    public void cancel(String url) {
        DownloadTask downloadTask = downloadTasks.get(url);
        if (downloadTask != null) {
            downloadTask.cancelled.set(true);
        }
    }

    /**
     * Duplicates are ignored; both listener lists are iterated on the main thread when callbacks
     * fire.
     */
    public void addListener(DownloadListener2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addProgressListener(ProgressListener progressListener) {
        if (!progressListeners.contains(progressListener)) {
            progressListeners.add(progressListener);
        }
    }
    
    public void removeListener(DownloadListener2 listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void removeProgressListener(ProgressListener progressListener) {
        if (progressListeners.contains(progressListener)) {
            progressListeners.remove(progressListener);
        }
    }

    /**
     * A null message counts as not downloading.
     */
    public boolean isDownloading(IMMessage imMessage) {
        return (imMessage == null ? false : downloadingUuids.contains(imMessage.getUuid()));
    }

    /**
     * Read and written by the calling thread, the worker and main-thread runnables; cancelled and
     * downloading are atomic for that reason.
     */
    public class DownloadTask {
        public IMMessage message;
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        public AtomicBoolean downloading = new AtomicBoolean(false);
        public int progress = 0;

        public DownloadTask(IMMessage imMessage) {
            this.message = imMessage;
        }
    }

    public interface DownloadListener2 {
        void onDownloadSuccess(String url, IMMessage message);
        void onDownloadFailed(String url, IMMessage message, Exception e);
    }

    public interface ProgressListener {
        void onProgress(String url, IMMessage message, long count, long length);
    }
}
