/*
 * Serializable bean carrying a numeric uid, a mac string and an int isActive flag.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchSpecialContactMessageReqInfo implements Serializable {

    private long uid;
    private String mac;
    /**
     * isActive is an int rather than a boolean, so any value can be stored. It reads 0 until set.
     */
    private int isActive;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
