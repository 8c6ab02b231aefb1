/*
 * Holds a boxed time, which is null until set, and an update flag that defaults to false.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetMsgReqInfo implements Serializable {

    private Long time;
    private boolean update;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
