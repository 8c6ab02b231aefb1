/*
 * Request body describing a file to create: the parent's id, an int bizType, the name, url and
 * size, and an int operate. All fields are stored unchanged, with numbers at 0 and strings at null
 * until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CreateFileReqInfo implements Serializable {

    private long parentFileId;
    private int bizType;
    private String fileName;
    private String fileUrl;
    /**
     * fileSize is a long, so sizes past the int range fit; this class sets no unit for it.
     */
    private long fileSize;
    private int operate;

    public long getParentFileId() {
        return parentFileId;
    }

    public void setParentFileId(long parentFileId) {
        this.parentFileId = parentFileId;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }
}
