package im.yixin.b.qiye.module.session.model;

import java.io.Serializable;

/**
 * What the file preview screen shows and downloads: name, suffix, size, urls, local path, times and the caller's extra (a message uuid for chat files).
 */
public class PreviewFileModel implements Serializable {
    private String name;
    private String suffix;
    private long size;
    private String url;
    private String previewUrl;
    private String savePath;
    private long fileCreateTime;
    private long fileExpire;
    private Serializable extra;
    private boolean openIfExist;

    /**
     * A file is invalid once its expiry time (0: none) has passed.
     */
    public boolean isInvalid() {
        return fileExpire > 0 && System.currentTimeMillis() > fileExpire;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public long getFileExpire() {
        return fileExpire;
    }

    public void setFileExpire(long fileExpire) {
        this.fileExpire = fileExpire;
    }

    public Serializable getExtra() {
        return extra;
    }

    public void setExtra(Serializable extra) {
        this.extra = extra;
    }

    public boolean isOpenIfExist() {
        return openIfExist;
    }

    public void setOpenIfExist(boolean openIfExist) {
        this.openIfExist = openIfExist;
    }
}
