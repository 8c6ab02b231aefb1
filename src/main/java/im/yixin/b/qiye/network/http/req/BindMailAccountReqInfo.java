/*
 * Request body with email, activeCode and mac strings; they are stored as given and stay null
 * until set, with no format check on the email.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class BindMailAccountReqInfo implements Serializable {

    private String email;
    private String activeCode;
    private String mac;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
