/*
 * Serializable bean holding a single string uid, which stays null until it is set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class QueryWebListReqInfo implements Serializable {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
