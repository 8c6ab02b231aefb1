/*
 * Bundles in one serializable bean the nowId, callId and theme also found in TelCreateNowResInfo,
 * the confid and emceepwd strings also found in TelBookConferenceResInfo, int codes state and
 * allMute, a long ms, two lists of TelContact and TelCall, and an int moreCallList. All accessors
 * are plain, and both lists are stored and returned by reference, so a caller editing a returned
 * list changes this bean.
 */
package im.yixin.b.qiye.network.http.res.tel;

import im.yixin.b.qiye.module.telemeeting.telbean.TelCall;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.io.Serializable;
import java.util.List;

public class TelGetNowInfoResInfo implements Serializable {

    private long nowId;
    private long callId;
    private String theme;
    private String confid;
    private String emceepwd;
    /**
     * A raw int code; its values are not defined here.
     */
    private int state;
    /**
     * An int, not a boolean, so callers compare its value rather than testing truth.
     */
    private int allMute;
    private long ms;
    private List<TelContact> memberList;
    private List<TelCall> callList;
    /**
     * Set independently of callList; nothing here checks it against that list's size.
     */
    private int moreCallList;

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

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getConfid() {
        return confid;
    }

    public void setConfid(String confid) {
        this.confid = confid;
    }

    public String getEmceepwd() {
        return emceepwd;
    }

    public void setEmceepwd(String emceepwd) {
        this.emceepwd = emceepwd;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getAllMute() {
        return allMute;
    }

    public void setAllMute(int allMute) {
        this.allMute = allMute;
    }

    public long getMs() {
        return ms;
    }

    public void setMs(long ms) {
        this.ms = ms;
    }

    public List<TelContact> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<TelContact> memberList) {
        this.memberList = memberList;
    }

    public List<TelCall> getCallList() {
        return callList;
    }

    public void setCallList(List<TelCall> callList) {
        this.callList = callList;
    }

    public int getMoreCallList() {
        return moreCallList;
    }

    public void setMoreCallList(int moreCallList) {
        this.moreCallList = moreCallList;
    }
}
