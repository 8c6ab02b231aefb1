/*
 * Holds six values: the strings key2, nimToken, account and email, and the longs uid and
 * companyId. When unset, the longs read 0 and the strings read null, so 0 is how a missing uid or
 * companyId shows.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class LoginResInfo implements Serializable {

    private String key2;
    /**
     * uid and companyId are primitive longs and can be compared with ==, unlike the String fields,
     * which need equals.
     */
    private long uid;
    private String nimToken;
    private long companyId;
    private String account;
    private String email;

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNimToken() {
        return nimToken;
    }

    public void setNimToken(String nimToken) {
        this.nimToken = nimToken;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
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
}
