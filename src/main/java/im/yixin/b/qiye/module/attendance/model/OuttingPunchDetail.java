/*
 * Holds one outing punch's detail: record time, address, remark, image addresses and the users it
 * was reported to, each with a plain getter and setter and no checks. The lists are kept as given,
 * and reportUsers holds OuttingPunchParamsUser items, which are Serializable as well.
 */
package im.yixin.b.qiye.module.attendance.model;

import java.util.List;
import java.io.Serializable;

/**
 * One outing punch as the detail call returns it: when, where, the remark, photos and who it was reported to.
 */
public class OuttingPunchDetail implements Serializable {

    /**
     * A fixed serialVersionUID; changing it makes instances serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long recordTime;
    private String address;
    private String remark;
    private List<String> images;
    private List<OuttingPunchParamsUser> reportUsers;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<OuttingPunchParamsUser> getReportUsers() {
        return reportUsers;
    }

    public void setReportUsers(List<OuttingPunchParamsUser> reportUsers) {
        this.reportUsers = reportUsers;
    }

}
