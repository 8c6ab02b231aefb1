/*
 * Login request body of email, password and mac strings; the setters store values unchanged, so
 * the password is held as passed, and unset fields stay null.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class BizLoginReqInfo implements Serializable {

    private String email;
    private String password;
    private String mac;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
