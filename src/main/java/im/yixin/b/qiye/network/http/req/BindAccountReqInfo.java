/*
 * Request body of four strings: account, validCode, password and mac. All stay null until set, and
 * the setters store values unchanged, so the password is held exactly as the caller passes it.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class BindAccountReqInfo implements Serializable {

    private String account;
    private String validCode;
    private String password;
    private String mac;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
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
