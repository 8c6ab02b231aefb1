package im.yixin.b.qiye.network.http.policy;

import java.io.Serializable;

/**
 * The mail session a mail transaction runs in: the mailbox, its cookie, the mail domain and the
 * session id (sid).
 */
public class NetEaseEmailAuthInfo implements Serializable {

    private String email;
    private String cookie;
    private String domain;
    private String sid;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
