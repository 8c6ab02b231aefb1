/*
 * Serializable bean pairing a mail string with a mac string. Both start null and have plain
 * accessors.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class InlineEmailAuthReqInfo implements Serializable {

    private String mail;
    private String mac;

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
