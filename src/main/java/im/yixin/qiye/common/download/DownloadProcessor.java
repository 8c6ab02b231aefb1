/*
 * Controls for one attachment transfer: start it, cancel it, or re-emit its current progress.
 */
package im.yixin.qiye.common.download;

public interface DownloadProcessor<T> {
    /**
     * 开始下载
     */
    void start();

    /**
     * 取消下载
     */
    void cancel();

    /**
     * 更新数据
     */
    void refresh();
}
