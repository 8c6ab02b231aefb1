/*
 * Common type for list rows; isUpload separates upload records from others.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

public interface FileItem {
    String getFileName();

    boolean isUpload();
}
