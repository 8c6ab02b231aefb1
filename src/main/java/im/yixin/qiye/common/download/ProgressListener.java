package im.yixin.qiye.common.download;

/**
 * Downloader sends a first update with 0 loaded bytes on the caller's thread. Later updates are
 * posted on the main thread.
 */
public interface ProgressListener<T> {
    /**
     * 回调下载的过程
     * @param model  下载的数据
     * @param loadedBytes 已下载的字节
     * @param totalBytes 总共的字节
     */
    void onProgressUpdate(T model, long loadedBytes, long totalBytes);
}
