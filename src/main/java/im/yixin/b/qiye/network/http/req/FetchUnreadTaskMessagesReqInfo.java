/*
 * Serializable bean pairing a long timetag with a mac string. The timetag reads 0 and the mac is
 * null until they are set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchUnreadTaskMessagesReqInfo implements Serializable {

    private long timetag;
    private String mac;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
