/*
 * Lifecycle callbacks for one Downloader job on a model of type T.
 */
package im.yixin.qiye.common.download;

public interface DownloadListener2<T> {
    void onStart(T downloadModel);

    void onCancel();

    void onSuccess(T downloadModel);

    void onFailed(String msg);
}
