/*
 * Request body of a tid string and two ints, count and type; it matches CheckAddAdminsReqInfo plus
 * type, and both ints are 0 when left unset.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckAddMemberToGroupReqInfo implements Serializable {

    private String tid;
    private int count;
    private int type;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
