/*
 * Holds a nowId plus the start time and id of a last call, all primitive longs that read as 0
 * until set.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

public class TelGetNowInfoReqInfo implements Serializable {

    private long nowId;
    /**
     * lastCallStartTime and lastCallId are set separately, and nothing here keeps the two in step.
     */
    private long lastCallStartTime;
    private long lastCallId;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public long getLastCallStartTime() {
        return lastCallStartTime;
    }

    public void setLastCallStartTime(long lastCallStartTime) {
        this.lastCallStartTime = lastCallStartTime;
    }

    public long getLastCallId() {
        return lastCallId;
    }

    public void setLastCallId(long lastCallId) {
        this.lastCallId = lastCallId;
    }
}
