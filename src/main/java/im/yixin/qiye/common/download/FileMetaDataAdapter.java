/*
 * Adapts a cloud-storage FileMetaData to DownloadModel so Downloader can fetch it. The download
 * URL becomes the remote URL, the local path becomes the destination, and the metadata size
 * becomes the expected total.
 */
package im.yixin.qiye.common.download;

import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;

public class FileMetaDataAdapter implements DownloadModel {

    private FileMetaData metaData;

    public FileMetaDataAdapter(FileMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public String getRemoteUrl() {
        return metaData.getDownloadUrl();
    }

    @Override
    public String getLocalUrl() {
        return metaData.getLocalPath();
    }

    @Override
    public long getSize() {
        return metaData.getSize();
    }
}
