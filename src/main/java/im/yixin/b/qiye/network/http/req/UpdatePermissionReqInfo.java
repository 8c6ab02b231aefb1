/*
 * Holds an id, a file id and an int role type; all three are primitives, so any unset field reads
 * as 0.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UpdatePermissionReqInfo implements Serializable {

    private long id;
    private long fileId;
    /**
     * Any int is accepted, because nothing here limits roleType to a range.
     */
    private int roleType;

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

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }
}
