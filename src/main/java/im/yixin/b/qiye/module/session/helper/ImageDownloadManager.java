/*
 * Keeps one image download per url running through Downloader, saving each to the MediaFileManager
 * file of its url. downloadTasks holds a url's task from startDownload until its success, failure
 * or cancel. Progress callbacks update the task's percent and pass raw byte counts to the progress
 * listeners. Success and failure go to the download listeners. Each dispatch walks a copy of the
 * listener list, so a listener may remove itself during its callback.
 */
package im.yixin.b.qiye.module.session.helper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.model.media.MediaFileManager;
import im.yixin.qiye.common.download.DownloadListener2;
import im.yixin.qiye.common.download.DownloadModel;
import im.yixin.qiye.common.download.Downloader;
import im.yixin.b.qiye.common.util.media.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads original pictures of image messages into the media file of their url, one task per
 * url. Listeners hear of progress, success and failure on the main thread; downloadTasks holds
 * the running tasks with their last progress (percent).
 */
public class ImageDownloadManager {

    public interface DownloadListener {
        void onDownloadSuccess(String url, IMMessage message);

        void onDownloadFailed(IMMessage message);
    }

    public interface ProgressListener {
        void onProgress(IMMessage message, long current, long total);
    }

    /**
     * One running download: its url, its message and its progress in percent.
     */
    public static class DownloadTask implements DownloadModel {
        public final String url;
        public final IMMessage message;
        /**
         * 0..100, changed only when the total size is known.
         */
        public int progress;
        private final String localPath;
        private final long size;

        DownloadTask(String url, IMMessage message) {
            this.url = url;
            this.message = message;
            // The target file is fixed when the task is created, from the url alone.
            this.localPath = MediaFileManager.getFile(url).getAbsolutePath();
            // Taken from the message and reported to Downloader through getSize.
            this.size = MessageUtils.getFileSize(message);
        }

        @Override
        public String getRemoteUrl() {
            return url;
        }

        @Override
        public String getLocalUrl() {
            return localPath;
        }

        @Override
        public long getSize() {
            return size;
        }
    }

    private static final ImageDownloadManager INSTANCE = new ImageDownloadManager();

    public static ImageDownloadManager getInstance() {
        return INSTANCE;
    }

    public final Map<String, DownloadTask> downloadTasks = new HashMap<>();
    private final List<DownloadListener> downloadListeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();

    private ImageDownloadManager() {
    }

    public void addDownloadListener(DownloadListener listener) {
        // Adding the same listener twice keeps one entry, so it is called once per event.
        if (!downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public void addProgressListener(ProgressListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Starts the download of url unless it is already running.
     */
    public void startDownload(final String url, final IMMessage message) {
        // A second start for a running url is ignored, together with its message, so callbacks
        // carry only the first message.
        if (downloadTasks.containsKey(url)) {
            return;
        }
        final DownloadTask task = new DownloadTask(url, message);
        // The task is registered before the download starts, so a repeated call is ignored from
        // now on. Each of the callbacks below removes it again.
        downloadTasks.put(url, task);
        Downloader.getInstance().download(task, new DownloadListener2<DownloadTask>() {
            @Override
            public void onStart(DownloadTask model) {
            }

            @Override
            public void onCancel() {
                // A cancel drops the task without telling any listener.
                downloadTasks.remove(url);
            }

            @Override
            public void onSuccess(DownloadTask model) {
                downloadTasks.remove(url);
                // A copy is iterated, so listeners can add or remove themselves while being
                // called.
                for (DownloadListener listener : new ArrayList<>(downloadListeners)) {
                    listener.onDownloadSuccess(url, message);
                }
            }

            @Override
            public void onFailed(String msg) {
                downloadTasks.remove(url);
                for (DownloadListener listener : new ArrayList<>(downloadListeners)) {
                    listener.onDownloadFailed(message);
                }
            }
        }, new im.yixin.qiye.common.download.ProgressListener<DownloadModel>() {
            @Override
            public void onProgressUpdate(DownloadModel model, long loadedBytes, long totalBytes) {
                // Multiplying in long avoids int overflow. Example: 512000 of 2048000 bytes gives
                // 25. An unknown or zero total keeps the old percent, but listeners are still
                // told.
                if (totalBytes > 0) {
                    task.progress = (int) (loadedBytes * 100 / totalBytes);
                }
                for (ProgressListener listener : new ArrayList<>(progressListeners)) {
                    listener.onProgress(message, loadedBytes, totalBytes);
                }
            }
        });
    }

    /**
     * Stops the download of url; its partial file stays until the next download overwrites it.
     */
    public void cancelDownload(String url) {
        // Downloader is asked to cancel only for a tracked url. The task is removed first, so the
        // later onCancel removal finds nothing.
        if (downloadTasks.remove(url) != null) {
            Downloader.getInstance().cancel(url);
        }
    }
}
