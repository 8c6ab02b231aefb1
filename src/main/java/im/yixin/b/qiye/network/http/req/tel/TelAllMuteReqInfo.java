/*
 * Holds a nowId and a mute value; mute is an int rather than a boolean, and both read as 0 until
 * set.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

public class TelAllMuteReqInfo implements Serializable {

    private long nowId;
    private int mute;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }
}
