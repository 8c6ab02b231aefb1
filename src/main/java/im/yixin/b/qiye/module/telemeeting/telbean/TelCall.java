/*
 * Serializable record of one call: an id and a start time, both plain longs that read 0 until a
 * setter runs, with no checks on either.
 */
package im.yixin.b.qiye.module.telemeeting.telbean;

import java.io.Serializable;

/**
 * 即时会议中的一次通话记录
 */
public class TelCall implements Serializable {

    private long id;

    /**
     * 开始时间，毫秒
     */
    private long startTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
