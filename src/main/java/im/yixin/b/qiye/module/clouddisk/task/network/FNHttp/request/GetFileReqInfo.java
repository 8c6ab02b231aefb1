/*
 * A plain Serializable bean naming a file by its team and file id, plus a version; GetFileTrans
 * stores it and encodes it as the body, and the reply is decoded into a FileMetaResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Asks for one version of a team file's meta.
 */
public class GetFileReqInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private long fileId;
    /**
     * Stays zero when it is not set.
     */
    private int version;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
