/*
 * Serializable request body holding a single private long timetag, read and written only through
 * its getter and setter.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SystemEmojiReqInfo implements Serializable {
    private long timetag;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }
}
