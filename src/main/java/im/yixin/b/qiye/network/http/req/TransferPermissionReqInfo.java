/*
 * Serializable bean holding an id, a file id, an int scope type and a String scope value.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TransferPermissionReqInfo implements Serializable {

    private long id;
    private long fileId;
    /**
     * scopeType and scopeValue are set separately, with no check that they match; when unset, the
     * type reads 0 and the value reads null.
     */
    private int scopeType;
    private String scopeValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getScopeType() {
        return scopeType;
    }

    public void setScopeType(int scopeType) {
        this.scopeType = scopeType;
    }

    public String getScopeValue() {
        return scopeValue;
    }

    public void setScopeValue(String scopeValue) {
        this.scopeValue = scopeValue;
    }
}
