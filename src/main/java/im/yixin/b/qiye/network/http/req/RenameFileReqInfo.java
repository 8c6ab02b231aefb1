/*
 * Serializable bean pairing a numeric file id with a file name string. The id here is a long,
 * unlike the string fileId in DeleteFileReqInfo and FetchFileUrlReqInfo.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class RenameFileReqInfo implements Serializable {

    private long fileId;
    private String fileName;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
