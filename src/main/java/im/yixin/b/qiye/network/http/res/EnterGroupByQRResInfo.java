/*
 * Plain holder of three strings (tid, userId and tname) and an int size. Each field is set and
 * read on its own, and nothing validates it. The strings stay null until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class EnterGroupByQRResInfo implements Serializable {

    private String tid;
    private String userId;
    private String tname;
    /**
     * size is a primitive int, so a missing value reads as 0 rather than null.
     */
    private int size;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
