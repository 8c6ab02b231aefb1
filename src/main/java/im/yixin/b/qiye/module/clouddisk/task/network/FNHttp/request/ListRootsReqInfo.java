package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Asks for the root folders of teams' cloud disks (team ids joined with commas).
 */
public class ListRootsReqInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groups;

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

}
