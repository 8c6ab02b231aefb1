/*
 * Serializable request body that pairs a folder id with a list of scope pairs to grant on that
 * folder.
 */
package im.yixin.b.qiye.network.http.req;

import im.yixin.b.qiye.module.cloudstorage.model.ScopePair;

import java.io.Serializable;
import java.util.List;

public class AddFolderPermissionReqInfo implements Serializable {

    long folderId;
    /**
     * Despite the Str suffix this holds a List of ScopePair objects, not a string, and it stays
     * null until setScopeListStr is called.
     */
    List<ScopePair> scopeListStr;


    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public List<ScopePair> getScopeListStr() {
        return scopeListStr;
    }

    public void setScopeListStr(List<ScopePair> scopeListStr) {
        this.scopeListStr = scopeListStr;
    }
}
