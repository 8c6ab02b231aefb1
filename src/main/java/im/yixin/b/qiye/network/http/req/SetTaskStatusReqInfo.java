/*
 * Serializable bean pairing a long id with an int status code. Both are primitives that read 0
 * until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetTaskStatusReqInfo implements Serializable {

    private long id;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
