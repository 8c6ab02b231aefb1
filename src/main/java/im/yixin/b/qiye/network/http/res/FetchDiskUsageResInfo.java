/*
 * Serializable response reporting disk usage as a used size and a full size, both longs. A ratio
 * built from them has to handle a fullSize of 0.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class FetchDiskUsageResInfo implements Serializable {

    long useSize;

    long fullSize;

    public long getUseSize() {
        return useSize;
    }

    public void setUseSize(long useSize) {
        this.useSize = useSize;
    }

    public long getFullSize() {
        return fullSize;
    }

    public void setFullSize(long fullSize) {
        this.fullSize = fullSize;
    }
}
