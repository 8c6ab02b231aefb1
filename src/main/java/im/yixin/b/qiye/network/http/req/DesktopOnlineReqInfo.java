/*
 * Serializable bean carrying a company id string and an array of user id strings. The array is
 * stored and returned by reference.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class DesktopOnlineReqInfo implements Serializable {

    private String companyId;
    private String[] uids;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String[] getUids() {
        return uids;
    }

    public void setUids(String[] uids) {
        this.uids = uids;
    }
}
