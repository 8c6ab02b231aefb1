/*
 * Request body for checking an SMS code, filled in one step by the four-argument constructor.
 * There is no no-argument constructor, so callers supply every field up front, though the setters
 * can change any of them later.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckSmsCodeReqInfo implements Serializable {

    private String countryCode;
    private String mobile;
    private String code;
    private int msgType;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Stores the arguments unchanged as countryCode, mobile, code and msgType; none is checked for
     * null.
     */
    public CheckSmsCodeReqInfo(String countryCode, String mobile, String code, int msgType) {
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.code = code;
        this.msgType = msgType;
    }
}
