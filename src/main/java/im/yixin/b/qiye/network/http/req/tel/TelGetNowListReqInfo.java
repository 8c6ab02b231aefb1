/*
 * Holds a gid, a last create time and a limit, all primitives that read as 0 until set.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

public class TelGetNowListReqInfo implements Serializable {

    private long gid;
    private long lastCreateTime;
    /**
     * limit is not checked, so a zero or negative value is stored as given.
     */
    private int limit;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getLastCreateTime() {
        return lastCreateTime;
    }

    public void setLastCreateTime(long lastCreateTime) {
        this.lastCreateTime = lastCreateTime;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
