/*
 * Serializable request body carrying the single folder id whose permissions are fetched, 0 until
 * setFolderId runs.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchFolderPermissionReqInfo implements Serializable {

    long folderId;

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }
}
