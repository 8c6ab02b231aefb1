/*
 * Holds an email, the old and new password strings and a mac string, all null until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UpdatePWReqInfo implements Serializable {

    private String email;
    /**
     * Both passwords are stored exactly as given; nothing here compares or transforms them.
     */
    private String oldPw;
    private String newPw;
    private String mac;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOldPw() {
        return oldPw;
    }

    public void setOldPw(String oldPw) {
        this.oldPw = oldPw;
    }

    public String getNewPw() {
        return newPw;
    }

    public void setNewPw(String newPw) {
        this.newPw = newPw;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
