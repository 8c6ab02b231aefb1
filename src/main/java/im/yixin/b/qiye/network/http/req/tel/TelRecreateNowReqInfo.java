/*
 * Holds one primitive nowId, which reads as 0 until set.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

public class TelRecreateNowReqInfo implements Serializable {

    private long nowId;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }
}
