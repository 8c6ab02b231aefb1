/*
 * Holds a mac string, an email, an int type and an activation code string.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class ValidCodeReqInfo implements Serializable {

    private String mac;
    private String email;
    /**
     * Primitive int, so an unset type reads as 0 rather than null, while the other three fields
     * stay null until set.
     */
    private int type;
    private String activeCode;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }
}
