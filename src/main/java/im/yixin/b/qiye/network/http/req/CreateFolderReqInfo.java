/*
 * Serializable request body for creating a folder: it carries the parent file id, a business type
 * code, an operation code and a nested folder description, each with a plain getter and setter.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CreateFolderReqInfo implements Serializable {

    long parentFileId;

    /**
     * bizType and operate are raw int codes whose meanings are not defined in this class, and both
     * default to 0.
     */
    int bizType;

    int operate;


    FolderItemReqInfo folder;

    public long getParentFileId() {
        return parentFileId;
    }

    public void setParentFileId(long parentFileId) {
        this.parentFileId = parentFileId;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }


    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public FolderItemReqInfo getFolder() {
        return folder;
    }

    public void setFolder(FolderItemReqInfo folder) {
        this.folder = folder;
    }
}
