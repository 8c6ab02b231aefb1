/*
 * Serializable request body for syncing the disk files of one business type, with an update time
 * and a target id string.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SyncDiskFileReqInfo implements Serializable {

    int bizType;

    /**
     * The unit of this long timestamp is not fixed here, and it is 0 when unset.
     */
    long updateTime;

    /**
     * Target ids travel as one String, not a list, so several ids must already be joined by the
     * caller.
     */
    String targetFileIds;


    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTargetFileIds() {
        return targetFileIds;
    }

    public void setTargetFileIds(String targetFileIds) {
        this.targetFileIds = targetFileIds;
    }


}
