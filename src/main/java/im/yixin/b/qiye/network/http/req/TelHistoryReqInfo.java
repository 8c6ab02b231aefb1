/*
 * Holds a time and a page size; both are primitives and read as 0 until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TelHistoryReqInfo implements Serializable {

    private long time;
    private int pageSize;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
