/*
 * Serializable bean pairing a guid with a remark string. Both start null and are stored unchanged.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetRemarkNameReqInfo implements Serializable {

    private String guid;
    private String remark;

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
}
