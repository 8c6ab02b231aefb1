/*
 * Serializable bean pairing an email string with a mac string. Its accessors store and return each
 * one unchanged.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetUserActiveStatusReqInfo implements Serializable {

    private String email;
    private String mac;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
