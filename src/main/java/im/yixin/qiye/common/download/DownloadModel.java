/*
 * One file to download: its source URL, local destination path and expected byte size.
 */
package im.yixin.qiye.common.download;

public interface DownloadModel {
    String getRemoteUrl();
    String getLocalUrl();
    long getSize();
}
