/*
 * Plain Serializable holder for one file's id and its download and preview addresses, filled
 * through setters; the field names match the same-named fields of FileMetaData.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

import java.io.Serializable;

/**
 * The download and preview addresses of one file, by id.
 */
public class FileUrlData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String downloadUrl;
    private String previewUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

}
