/*
 * Summarizes one list entry as a serializable bean: a long nowId, the longs lastCallId and
 * lastCreateTime, a theme string and an int members. Each field is independent, and members is an
 * int rather than a list, unlike the TelContact list carried by TelGetNowInfoResInfo.
 */
package im.yixin.b.qiye.network.http.res.tel;

import java.io.Serializable;

public class TelGetNowItemResInfo implements Serializable {

    private long nowId;
    private long lastCallId;
    private String theme;
    private int members;
    private long lastCreateTime;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public long getLastCallId() {
        return lastCallId;
    }

    public void setLastCallId(long lastCallId) {
        this.lastCallId = lastCallId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public long getLastCreateTime() {
        return lastCreateTime;
    }

    public void setLastCreateTime(long lastCreateTime) {
        this.lastCreateTime = lastCreateTime;
    }
}
