/*
 * Serializable record of a background request to be retried. It holds the command, address and
 * body plus the counters BgRequestExecutor uses: intervalTimes is how many polls pass between
 * resends, addTimes counts polls within the current interval, and totalTimes counts the resends
 * left.
 */
package im.yixin.b.qiye.network.background.request;

import java.io.Serializable;

/**
 * 后台请求记录，用于记录失败后需要补偿的请求
 */
public class BgRecord implements Serializable {
    /**
     * Holds "-1" until a key is set.
     */
    private String createTransKey = "-1";
    private int cmd;
    private String address;
    private String body;
    /**
     * A resend happens on the poll where addTimes + 1 equals this value; for example, 3 means
     * every third poll.
     */
    private int intervalTimes;
    /**
     * Advances by one on each poll and wraps to 0 when it reaches intervalTimes.
     */
    private int addTimes;
    /**
     * Decremented on each resend, never below zero; once it reads zero, the executor deletes the
     * record and reports a timeout.
     */
    private int totalTimes;
    private long createTime;
    private String extraStr;
    /**
     * BgRequestHelper treats a negative id as a record that has not been stored yet.
     */
    private int id;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAddTimes() {
        return addTimes;
    }

    public void setAddTimes(int addTimes) {
        this.addTimes = addTimes;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getExtraStr() {
        return extraStr;
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr;
    }

    public int getIntervalTimes() {
        return intervalTimes;
    }

    public void setIntervalTimes(int intervalTimes) {
        this.intervalTimes = intervalTimes;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateTransKey() {
        return createTransKey;
    }

    public void setCreateTransKey(String createTransKey) {
        this.createTransKey = createTransKey;
    }
}
