/*
 * Serializable bean holding one long lastUpdateTime value, which reads 0 when the setter is never
 * called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetVisiblePermissionReqInfo implements Serializable {

    private long lastUpdateTime;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
