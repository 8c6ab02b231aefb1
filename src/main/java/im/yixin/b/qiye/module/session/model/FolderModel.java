package im.yixin.b.qiye.module.session.model;

import java.io.Serializable;

/**
 * A folder sent into a chat as one zip (attachment type 18): its name, size, zip size, suffix and download url.
 */
public class FolderModel implements Serializable {
    private String name;
    private long size;
    private long zipSize;
    private String suffix;
    private String ext;
    private String url;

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

    public long getZipSize() {
        return zipSize;
    }

    public void setZipSize(long zipSize) {
        this.zipSize = zipSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
