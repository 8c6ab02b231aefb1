/*
 * Request body of a start and an end time as longs; nothing here checks that start comes before
 * end, and both are 0 until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class AttendanceListReqInfo implements Serializable {

    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
