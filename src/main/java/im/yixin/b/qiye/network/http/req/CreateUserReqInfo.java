/*
 * Request body for creating a user: account, name, mac, password and activeCode strings plus
 * isMobileVisible. Strings are null until set, and the password is held as passed.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CreateUserReqInfo implements Serializable {

    private String account;
    private String name;
    private String mac;
    private String password;
    private String activeCode;
    /**
     * A boxed Integer, so it can stay null, which differs from 0. Unboxing it into an int while it
     * is null throws.
     */
    private Integer isMobileVisible;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public Integer getIsMobileVisible() {
        return isMobileVisible;
    }

    public void setIsMobileVisible(Integer isMobileVisible) {
        this.isMobileVisible = isMobileVisible;
    }
}
