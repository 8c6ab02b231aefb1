package im.yixin.b.qiye.module.session.model;

import java.io.Serializable;

/**
 * A file message as kept in favourites: name, size, extension, download url and local path.
 */
public class FileAttachmentBean implements Serializable {
    private String name;
    private long size;
    private String ext;
    private String url;
    private String path;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
