/*
 * Serializable request body for urging a task: the task id and an urge time, both longs that are 0
 * until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UrgeTaskReqInfo implements Serializable {

    long id;

    long urgeTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUrgeTime() {
        return urgeTime;
    }

    public void setUrgeTime(long urgeTime) {
        this.urgeTime = urgeTime;
    }
}
