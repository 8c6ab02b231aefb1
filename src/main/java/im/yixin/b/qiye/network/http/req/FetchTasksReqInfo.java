/*
 * Serializable bean holding a single long timetag, which reads 0 if it is never set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchTasksReqInfo implements Serializable {

    private long timetag;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }
}
