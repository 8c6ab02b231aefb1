/*
 * Serializable bean holding a single string file id. The id is filled either by the one-argument
 * constructor or by the setter after the no-argument constructor.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class DeleteFileReqInfo implements Serializable {

    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public DeleteFileReqInfo() {
    }

    public DeleteFileReqInfo(String fileId) {
        this.fileId = fileId;
    }
}
