/*
 * Holds a remark result as a serializable bean: a guid string, the remark text and a long
 * updateTime. Each field is set and read through plain accessors with no checks.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class SetRemarkResInfo implements Serializable {

    private String guid;
    private String remark;
    private long updateTime;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
