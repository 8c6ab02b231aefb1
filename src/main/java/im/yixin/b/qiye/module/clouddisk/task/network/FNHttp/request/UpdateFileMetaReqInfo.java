/*
 * A plain Serializable bean that UpdateFileMetaTrans stores and encodes as its request body; the
 * reply is decoded into a FileMetaResInfo holding the file's new state. The same bean serves for a
 * rename, a move and a removal, so which change is asked for depends only on the fields set, and
 * no setter checks them.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * A change to a team file: new name or folder (parentId), or its removal (deleted). localVersion
 * is the version the client knows; overwrite lets a name clash replace the other file.
 */
public class UpdateFileMetaReqInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private long fileId;
    /**
     * Stays zero when it is not set, as fileId and localVersion do; the bean has no way to mark a
     * field as left unchanged.
     */
    private long parentId;
    private String name;
    private String transmitId;
    private boolean overwrite;
    private int localVersion;
    /**
     * False unless it is set; the same bean sent with this true asks for the file to be removed.
     */
    private boolean deleted;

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

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public int getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

}
