/*
 * Carries the fields of a create request as a plain Serializable bean: the caller fills it through
 * the setters and hands it to CreateFileMetaTrans, whose constructor stores it and whose encode
 * turns it into the request body. No setter checks its value, so a field left unset goes out as
 * its Java default: zero for the ids and the version, false for the flags, null for the strings.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * A new file or folder of a team's cloud disk: where it goes, its name, and for a file the
 * uploaded content (transmitId).
 */
public class CreateFileMetaReqInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private long parentId;
    private long fileId;
    private String name;
    private boolean dir;
    /**
     * For a folder this stays null unless set, since only a file has uploaded content to point to.
     */
    private String transmitId;
    private boolean overwrite;
    private int localVersion;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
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

}
