/*
 * Serializable bean carrying four strings: mac, account, password and activation code. Each is an
 * independent field with a plain getter and setter. None of them is checked or transformed, so the
 * password is held exactly as the caller passed it.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FindPWReqInfo implements Serializable {

    private String mac;
    private String account;
    private String password;
    private String activeCode;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }
}
