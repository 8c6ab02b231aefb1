/*
 * Serializable bean carrying a mac, an email, a mobile number and a country code as strings, plus
 * two int codes, msgType and type. The mobile number and the country code are separate fields, so
 * the caller sets them apart rather than as one combined string.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SendSmsCodeReqInfo implements Serializable {

    private String mac;
    private String email;
    private String mobile;
    private String countryCode;
    /**
     * msgType and type are independent raw ints with no range check. Both read 0 when left unset,
     * and setting one never changes the other.
     */
    private int msgType;
    private int type;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
