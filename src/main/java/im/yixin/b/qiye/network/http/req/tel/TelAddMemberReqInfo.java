/*
 * Pairs a primitive nowId with a list of TelContact members.
 */
package im.yixin.b.qiye.network.http.req.tel;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.io.Serializable;
import java.util.List;

public class TelAddMemberReqInfo implements Serializable {

    private long nowId;
    /**
     * The list reference is stored and returned as is, so any edits the caller makes to it are
     * seen through the bean.
     */
    private List<TelContact> members;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public List<TelContact> getMembers() {
        return members;
    }

    public void setMembers(List<TelContact> members) {
        this.members = members;
    }
}
