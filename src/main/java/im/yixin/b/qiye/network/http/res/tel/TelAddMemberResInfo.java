/*
 * Serializable bean pairing two long ids, nowId and callId, with a list of TelContact. The same
 * two ids appear in TelCreateNowResInfo and TelGetNowInfoResInfo, and the list is stored and
 * returned by reference.
 */
package im.yixin.b.qiye.network.http.res.tel;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.io.Serializable;
import java.util.List;

public class TelAddMemberResInfo implements Serializable {

    private long nowId;
    private long callId;
    private List<TelContact> memberList;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public List<TelContact> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<TelContact> memberList) {
        this.memberList = memberList;
    }
}
