/*
 * Serializable bean pairing a company id string with a long timetag. When never set, the timetag
 * reads 0 and the company id is null.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetInfoUserListReqInfo implements Serializable {

    private String companyId;
    private long timetag;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }
}
