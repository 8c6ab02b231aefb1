/*
 * Serializable request body for moving a file: it names the file by id and the destination by
 * business type and parent id, and carries an int operation code.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class MoveFileReqInfo implements Serializable {

    long fileId;

    /**
     * Target business type and target parent id together locate the destination, and both default
     * to 0 if never set.
     */
    int targetBizType;

    long targetParentId;

    int operate;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getTargetBizType() {
        return targetBizType;
    }

    public void setTargetBizType(int targetBizType) {
        this.targetBizType = targetBizType;
    }

    public long getTargetParentId() {
        return targetParentId;
    }

    public void setTargetParentId(long targetParentId) {
        this.targetParentId = targetParentId;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }
}
