package im.yixin.b.qiye.module.session.model;

import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;

import java.io.Serializable;

/**
 * A cloud-disk file forwarded into a chat (attachment type 17): name, size, suffix and download url.
 */
public class CloudFileForwardModel implements Serializable {
    private String name;
    private long size;
    private String suffix;
    private String url;

    public CloudFileForwardModel() {
    }

    public CloudFileForwardModel(FileMetaData file) {
        this.name = file.getName();
        this.size = file.getSize();
        this.suffix = file.getSuffix();
        this.url = file.getDownloadUrl();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
