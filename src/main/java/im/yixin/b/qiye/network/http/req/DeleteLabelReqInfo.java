/*
 * Serializable bean holding one long id, which reads 0 until it is set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class DeleteLabelReqInfo implements Serializable {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
