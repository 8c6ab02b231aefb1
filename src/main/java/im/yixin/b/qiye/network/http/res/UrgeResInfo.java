/*
 * Holds a long toUid and an int status in a serializable bean; status is a raw int whose codes are
 * not defined here.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class UrgeResInfo implements Serializable {

    private long toUid;
    private int status;

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
