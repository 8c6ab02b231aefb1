/*
 * Serializable bean naming a memberId under a nowId and carrying four int settings: call, voice,
 * kick and sms.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

public class TelSetMemberReqInfo implements Serializable {

    private long nowId;
    private long memberId;
    /**
     * All four settings are primitive ints, so any left unset reads as 0 and cannot be told apart
     * from an explicit 0; no range is checked.
     */
    private int call;
    private int voice;
    private int kick;
    private int sms;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public int getCall() {
        return call;
    }

    public void setCall(int call) {
        this.call = call;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getKick() {
        return kick;
    }

    public void setKick(int kick) {
        this.kick = kick;
    }

    public int getSms() {
        return sms;
    }

    public void setSms(int sms) {
        this.sms = sms;
    }
}
