/*
 * One outing punch in a list, with id, time, address and detail link. Its natural order is by
 * recordTime alone, so sorting a list of records puts the earliest punch first.
 */
package im.yixin.b.qiye.module.attendance.model;

import java.io.Serializable;

/**
 * One row of today's outing punches; the list is shown in time order.
 */
public class OuttingPunchRecord implements Serializable, Comparable<OuttingPunchRecord> {

    private static final long serialVersionUID = 1L;

    private long id;
    private long recordTime;
    private String address;
    private String detailUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * Long.compare avoids the overflow that subtracting two long times could cause; records with
     * equal times compare as 0 even when their ids differ.
     */
    @Override
    public int compareTo(OuttingPunchRecord o) {
        return Long.compare(recordTime, o.recordTime);
    }
}
