/*
 * Serializable bean carrying three strings: mac, account and password. The setters store each
 * value with no trimming, hashing or null checks, so the password stays in whatever form the
 * caller passed.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class LoginReqInfo implements Serializable {

    private String mac;
    private String account;
    private String password;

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
}
