/*
 * Serializable request body holding only the business type code for a disk usage query, 0 until
 * set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchDiskUsageReqInfo implements Serializable {

    int bizType;

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }
}
