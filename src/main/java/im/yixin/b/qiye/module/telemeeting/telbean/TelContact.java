/*
 * Serializable bean for one contact: name, phone, the uid and guid longs, and the privacyFlag,
 * memberId and state codes. Setters store values as given with no checks, so nothing keeps state
 * or privacyFlag within the codes the field comments list. Every number starts at 0 until set,
 * which for state reads as calling and for memberId as not in a meeting.
 */
package im.yixin.b.qiye.module.telemeeting.telbean;

import java.io.Serializable;

/**
 * 电话会议成员 (or a phone book entry picked as one): 姓名、号码，以及会议中的成员 id 与通话状态
 */
public class TelContact implements Serializable {

    private long uid;

    private long guid;

    private String name;

    private String phone;

    /**
     * 1: 号码不对外显示
     */
    private int privacyFlag;

    /**
     * 会议中的成员 id (0: not in a meeting)
     */
    private long memberId;

    /**
     * 通话状态：-2 无效，0 呼叫中，1 已接通，2 已挂断，3 失败，4 静音
     */
    private int state;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getGuid() {
        return guid;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPrivacyFlag() {
        return privacyFlag;
    }

    public void setPrivacyFlag(int privacyFlag) {
        this.privacyFlag = privacyFlag;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public int getState() {
        return state;
    }

    /**
     * Stored as given: a value outside -2 to 4 is kept unchanged.
     */
    public void setState(int state) {
        this.state = state;
    }
}
