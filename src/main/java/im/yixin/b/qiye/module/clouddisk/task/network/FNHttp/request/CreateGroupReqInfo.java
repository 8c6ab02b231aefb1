/*
 * A plain Serializable bean of two strings, filled through its setters and stored by
 * CreateGroupTrans, which encodes it as the request body; neither setter checks for a null or
 * empty value.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Opens a team's cloud disk: the team and who opens it.
 */
public class CreateGroupReqInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private String creator;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

}
