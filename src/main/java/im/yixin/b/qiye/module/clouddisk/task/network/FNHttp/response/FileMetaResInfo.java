/*
 * A plain Serializable bean that the decode step of CreateFileMetaTrans, CreateGroupTrans,
 * GetFileTrans and UpdateFileMetaTrans fills from the reply body, and that CreateFileMetaTask,
 * CreateGroupTask and UpdateFileMetaTask receive in onSucceed. It only holds values. A field the
 * reply leaves out keeps its Java default of zero, false or null, so a zero id or version can mean
 * the value was absent rather than real.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import java.io.Serializable;

/**
 * A team file or folder as the cloud disk server describes it.
 */
public class FileMetaResInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The team, the id and the parent id give the entry's place; for CreateGroupTrans the reply
     * describes the team's root folder.
     */
    private String groupId;
    private long fileId;
    private long parentId;
    private String name;
    private boolean dir;
    private int version;
    private long size;
    /**
     * Three pairs of who and when: creator with createTime, modifier with modifyTime, and
     * lastUpdater with lastUpdateTime. The times are longs whose unit this class does not fix.
     */
    private String creator;
    private long createTime;
    private String modifier;
    private long modifyTime;
    private String lastUpdater;
    private long lastUpdateTime;
    /**
     * Stays 0 when the reply leaves it out, for a file and a folder alike.
     */
    private int childrenNum;
    /**
     * Has the same name as the transmitId sent in CreateFileMetaReqInfo and UpdateFileMetaReqInfo;
     * it is null when the reply omits it.
     */
    private String transmitId;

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

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getLastUpdater() {
        return lastUpdater;
    }

    public void setLastUpdater(String lastUpdater) {
        this.lastUpdater = lastUpdater;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getChildrenNum() {
        return childrenNum;
    }

    public void setChildrenNum(int childrenNum) {
        this.childrenNum = childrenNum;
    }

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }

}
