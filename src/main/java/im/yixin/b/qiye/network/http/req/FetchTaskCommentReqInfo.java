/*
 * Serializable bean carrying a long task id, a long timetag and a pullUp flag. When nothing is
 * set, both longs read 0 and the flag reads false.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchTaskCommentReqInfo implements Serializable {

    private long taskId;
    private long timetag;
    private boolean pullUp;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public boolean isPullUp() {
        return pullUp;
    }

    public void setPullUp(boolean pullUp) {
        this.pullUp = pullUp;
    }
}
