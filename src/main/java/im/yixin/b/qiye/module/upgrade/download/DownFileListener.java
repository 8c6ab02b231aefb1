package im.yixin.b.qiye.module.upgrade.download;

/**
 * Follows an upgrade download (DownFileTask), called from the download's thread.
 */
public interface DownFileListener {

    void onStartDownload();

    /**
     * progress in percent; the sizes in MB.
     */
    void onDownloading(int progress, float downMBytes, float totalSize);

    void onDownloaded();

    void onError(DownException e);
}
