/*
 * Serializable bean holding a long end time and an int state. genInstance fills both in one call.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetBusyReqInfo implements Serializable {

    private long endTime;
    private int state;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Builds a fresh instance on each call through the public setters. genInstance(t, s) is
     * therefore the same as creating an instance, then calling setEndTime(t), then setState(s).
     */
    public static SetBusyReqInfo genInstance(long endTime, int state) {
        SetBusyReqInfo info = new SetBusyReqInfo();
        info.setEndTime(endTime);
        info.setState(state);
        return info;
    }
}
