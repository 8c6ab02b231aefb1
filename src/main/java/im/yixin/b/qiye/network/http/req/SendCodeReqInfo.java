/*
 * Serializable bean carrying a mac string, an email string and an int type code. The type is
 * stored as a raw int with no range check and reads 0 when unset.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SendCodeReqInfo implements Serializable {

    private String mac;
    private String email;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
