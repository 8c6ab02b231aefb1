/*
 * Serializable bean carrying a long id, a long timetag and two int fields, type and warnAll.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetTaskAlarmReqInfo implements Serializable {

    private long id;
    private long timetag;
    private int type;
    /**
     * warnAll is an int rather than a boolean, so it holds whatever code the caller sets and reads
     * 0 when unset.
     */
    private int warnAll;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWarnAll() {
        return warnAll;
    }

    public void setWarnAll(int warnAll) {
        this.warnAll = warnAll;
    }
}
