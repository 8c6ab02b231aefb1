/*
 * Serializable bean holding one string file id, which stays null until setFileId is called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchFileUrlReqInfo implements Serializable {

    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
