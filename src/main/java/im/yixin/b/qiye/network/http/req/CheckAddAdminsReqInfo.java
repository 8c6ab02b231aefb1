/*
 * Request body pairing a tid string with an int count; count is 0 until set, and nothing here
 * checks its range.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckAddAdminsReqInfo implements Serializable {

    private String tid;
    private int count;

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
}
