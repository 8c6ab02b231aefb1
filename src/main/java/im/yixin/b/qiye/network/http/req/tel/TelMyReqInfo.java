/*
 * Holds one primitive company id, which reads as 0 until set.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

public class TelMyReqInfo implements Serializable {

    private long companyId;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
}
