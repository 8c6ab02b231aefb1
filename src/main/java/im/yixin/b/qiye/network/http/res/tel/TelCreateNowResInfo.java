/*
 * Holds two long ids, nowId and callId, and a theme string in a serializable bean; the longs stay
 * 0 until set, so a 0 cannot be told apart from an unset field.
 */
package im.yixin.b.qiye.network.http.res.tel;

import java.io.Serializable;

public class TelCreateNowResInfo implements Serializable {

    private long nowId;
    private long callId;
    private String theme;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
