/*
 * Serializable bean pairing a file name with a uuid string. Both start null and are stored exactly
 * as passed to their setters.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FolderItemReqInfo implements Serializable {

    private String fileName;
    private String uuid;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
