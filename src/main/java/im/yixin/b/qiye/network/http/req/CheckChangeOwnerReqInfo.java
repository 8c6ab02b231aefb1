/*
 * Request body holding one int toUserId, which is 0 when never set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckChangeOwnerReqInfo implements Serializable {

    private int toUserId;

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }
}
