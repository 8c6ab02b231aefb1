/*
 * Holds one target uid as a primitive long, which is 0 until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UrgeReqInfo implements Serializable {

    private long toUid;

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }
}
