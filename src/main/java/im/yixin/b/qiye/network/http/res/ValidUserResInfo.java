/*
 * Serializable bean with seven int fields, two strings, account and email, and a nested
 * AuthUserModel. The int fields are raw codes or flags whose values are not defined here, and
 * every accessor stores or returns its value without checks.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.login.model.AuthUserModel;
import java.io.Serializable;

public class ValidUserResInfo implements Serializable {

    /**
     * The is- and need- prefixed fields are ints rather than booleans, so callers compare their
     * values instead of testing truth.
     */
    private int isValid;
    private int isKolibri;
    private int state;
    private int thirdParty;
    private int needActive;
    private int accountType;
    private String account;
    private String email;
    /**
     * Stored and returned by reference, so edits made through the getter's result are seen by this
     * bean.
     */
    private AuthUserModel user;
    private int needBind;

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public int getIsKolibri() {
        return isKolibri;
    }

    public void setIsKolibri(int isKolibri) {
        this.isKolibri = isKolibri;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(int thirdParty) {
        this.thirdParty = thirdParty;
    }

    public int getNeedActive() {
        return needActive;
    }

    public void setNeedActive(int needActive) {
        this.needActive = needActive;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public AuthUserModel getUser() {
        return user;
    }

    public void setUser(AuthUserModel user) {
        this.user = user;
    }

    public int getNeedBind() {
        return needBind;
    }

    public void setNeedBind(int needBind) {
        this.needBind = needBind;
    }
}
