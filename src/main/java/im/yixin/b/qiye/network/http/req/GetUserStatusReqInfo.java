/*
 * Serializable bean holding an array of uid strings. The array is set through the one-argument
 * constructor or the setter and kept by reference.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetUserStatusReqInfo implements Serializable {

    private String[] uids;

    public String[] getUids() {
        return uids;
    }

    public void setUids(String[] uids) {
        this.uids = uids;
    }

    public GetUserStatusReqInfo() {
    }

    public GetUserStatusReqInfo(String[] uids) {
        this.uids = uids;
    }
}
