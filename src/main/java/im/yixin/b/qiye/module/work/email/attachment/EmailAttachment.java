package im.yixin.b.qiye.module.work.email.attachment;

import android.webkit.MimeTypeMap;

import im.yixin.b.qiye.module.session.model.FileAttachmentBean;

import java.io.Serializable;

/**
 * A file attached to a mail (or handed to the attachment screen from a favourite): where it is
 * fetched from or uploaded to, the request's cookie and headers, its name, type and size, and
 * where it lies on disk. extra carries what the opening screen attached to it.
 */
public class EmailAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String path;
    private String displayName;
    private long size;
    private String extension;
    private String contentType;
    private String cookie;
    private String headers;
    private String mid;
    private Serializable extra;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Serializable getExtra() {
        return extra;
    }

    public void setExtra(Serializable extra) {
        this.extra = extra;
    }

    /** Takes over a favourite file's address, name, size, type and local path. */
    public void init(FileAttachmentBean bean) {
        if (bean == null) {
            return;
        }
        url = bean.getUrl();
        path = bean.getPath();
        displayName = bean.getName();
        size = bean.getSize();
        extension = bean.getExt();
        if (extension != null) {
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
    }
}
