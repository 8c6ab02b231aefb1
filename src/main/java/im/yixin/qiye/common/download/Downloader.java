/*
 * A process-wide singleton that downloads DownloadModel files with OkHttp on the shared download
 * executor. Jobs are shared by remote URL: while a URL's task is unfinished, later download calls
 * for it return that same FutureTask, and their listeners are not attached to it. Each job runs a
 * synchronous request on its worker thread, writes the body into a ".tmp" sibling file and renames
 * it into place. Progress, success, cancel and failure callbacks are posted to the main thread.
 * runningTasks is only touched while synchronized on itself; cancel removes an entry, and a
 * finished job removes its own entry.
 */
package im.yixin.qiye.common.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class Downloader {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialization makes it a single instance.
     */
    static class InstanceHolder {
        public static final Downloader INSTANCE = new Downloader();
    }

    public static Downloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Bound to the main looper, so every posted listener callback runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps each remote URL to its FutureTask; every read and write is inside synchronized
     * (runningTasks).
     */
    private Map<String, FutureTask> runningTasks = new HashMap<>();

    private Downloader() {
    }

    // 开始下载任务
    public <T extends DownloadModel> FutureTask download(T model, DownloadListener2<T> l) {
        return download(model, l, null);
    }

    /**
     * 开始下载任务
     * @param model 下载任务模型
     * @param l 下载监听器
     * @param pl 下载进度监听器
     */
    public <T extends DownloadModel> FutureTask download(T model, DownloadListener2<T> l, ProgressListener<DownloadModel> pl) {
        // Validation comes before any callback, so an invalid model throws without onStart being
        // called.
        if (model == null || TextUtils.isEmpty(model.getRemoteUrl()) || TextUtils.isEmpty(model.getLocalUrl())) {
            throw new IllegalArgumentException("downloadModel is invalid");
        }

        // Both callbacks run on the caller's thread, even when an existing task is reused. In that
        // case these listeners get onStart and the initial progress event, but no later callbacks.
        if (l != null) l.onStart(model);
        // The total sent here is model.getSize(); with the event (model, 0, 5000), observers learn
        // the total is 5000 bytes.
        if (pl != null) pl.onProgressUpdate(model, 0, model.getSize()); // dispatch a progress event to inform observers the total size

        String remoteUrl = model.getRemoteUrl();

        FutureTask task;
        synchronized (runningTasks) {
            task = runningTasks.get(remoteUrl);

            // isDone covers a finished or cancelled task whose entry has not been removed yet; a
            // new task replaces it.
            if (task == null || task.isDone()) {
                DownloadRunnable runnable = new DownloadRunnable(remoteUrl, model, pl, l);
                // The result is the model itself. run catches every Exception, so get() returns
                // the model even after a failed download, and throws CancellationException only if
                // the task was cancelled.
                task = new FutureTask(runnable, model);
                // The runnable needs its own FutureTask so the finally block can compare
                // identities. It is assigned before execute, so the worker thread sees it.
                runnable.task = task;
                TaskExecutor.getInstance().getDownloadExecutor().execute(task);
                runningTasks.put(remoteUrl, task);
            }
        }

        return task;
    }

    // 取消下载任务
    // 存在问题：如果URL相同认为任务相同，不支持对同一个URL下载不同文件
    public void cancel(String key) {
        // key is the remote URL used as the runningTasks key.
        if (TextUtils.isEmpty(key)) return;

        synchronized (runningTasks) {
            FutureTask task = runningTasks.get(key);
            if (task != null && !task.isDone()) {
                // cancel(true) interrupts the worker thread; an InterruptedIOException from the
                // blocked I/O is reported as onCancel. A task cancelled before it starts never
                // runs, so no callback follows.
                task.cancel(true);
                runningTasks.remove(key);
            }
        }
    }

    /**
     * The body of one download job. Its fields are final apart from task, which download sets
     * right after construction.
     */
    private class DownloadRunnable<T extends DownloadModel> implements Runnable {

        /**
         * 文件的url
         */
        private final String url;

        /**
         * 下载的数据
         */
        private final T model;

        /**
         * 下载的过程监听
         */
        private final ProgressListener<DownloadModel> progressListener;

        /**
         * 下载的事件监听
         */
        private final DownloadListener2<T> listener;

        /**
         * 包装本任务的FutureTask
         */
        private FutureTask task;

        public DownloadRunnable(String url, T downloadModel, ProgressListener<DownloadModel> progressListener, DownloadListener2<T> listener) {
            this.url = url;
            this.model = downloadModel;
            this.progressListener = progressListener;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A plain GET with no extra headers; call.execute blocks this executor thread until
            // the response headers arrive.
            Request request = new Request.Builder().url(url).build();
            Call call = OkHttpUtil.CLIENT.newCall(request);
            // 使用同步连接
            Response response = null;
            try {
                response = call.execute();
                // A non-2xx status becomes an exception, so it reaches onFailed with a message
                // such as "HTTP 404".
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                String localUrl = model.getLocalUrl();
                File file = new File(localUrl);
                if (!file.exists()) {
                    FileUtils.createFile(localUrl);
                }

                // The copy listener always returns true, so progress reporting never stops the
                // copy.
                boolean result = writeToFile(model.getLocalUrl(), response.body().byteStream(), new IoUtils.CopyListener() {
                    @Override
                    public boolean onBytesCopied(final int current, final int total) {
                        if (progressListener != null) {
                            /**
                             * 切换到UI线程
                             */
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A positive model size wins over the copy's total. For
                                    // example, with getSize() 0 and a copy total of 5000,
                                    // observers get (model, current, 5000).
                                    progressListener.onProgressUpdate(model, current, model.getSize() > 0 ? model.getSize() : total);
                                }
                            });
                        }
                        return true;
                    }
                });

                // When writeToFile returns false, no listener callback is posted.
                if (result && listener != null) {
                    /**
                     * 切换到UI线程
                     */
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(model);
                        }
                    });
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                final String msg = ex.getMessage();
                /**
                 * 切换到UI线程
                 */
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An interrupt caused by cancel shows up as InterruptedIOException and
                            // maps to onCancel. Every other exception goes to onFailed with its
                            // message, which can be null.
                            if (ex instanceof InterruptedIOException) {
                                listener.onCancel();
                            } else {
                                listener.onFailed(msg);
                            }
                        }
                    });
                }
            } finally {
                if (response != null) {
                    IoUtils.closeSilently(response.body());
                }
                // Frees the URL slot if it still holds this task, so a later download of the
                // same URL starts a new task.
                synchronized (runningTasks) {
                    // The identity check keeps a newer task for the same URL, started after this
                    // one was cancelled, from being removed.
                    if (runningTasks.get(url) == task) {
                        runningTasks.remove(url);
                    }
                }
            }
        }
    }

    /**
     * Copies input to path + ".tmp" through a 32 KB buffer, then renames it over path. For
     * example, /d/a.pdf is written as /d/a.pdf.tmp. The result is true only when the copy finished
     * and the rename worked. If it is false, or if an exception is thrown, the .tmp file is
     * deleted.
     */
    private boolean writeToFile(String path, InputStream input, IoUtils.CopyListener l) throws IOException {
        File file = new File(path);
        // downloading
        File download = new File(file.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(download), 32 * 1024);
            try {
                loaded = IoUtils.copyStream(input, bos, l, 32 * 1024);
            } finally {
                IoUtils.closeSilently(bos);
            }
        } finally {
            // A failed rename counts as a failed download, so the temporary file is deleted as
            // well.
            if (loaded && !download.renameTo(file)) {
                loaded = false;
            }
            if (!loaded) {
                download.delete();
            }
        }
        return loaded;
    }
}
