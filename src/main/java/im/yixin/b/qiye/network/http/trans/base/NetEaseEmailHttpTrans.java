/*
 * Base for mail-service requests sent as GET. The URL joins the auth domain, the session id, the
 * subclass's command name and any extra parameters. Headers come from getPropertys, and replies go
 * to decode as received, with no decryption. Both parse helpers use NetEaseEmailHttpParser's
 * no-check parse. Auth info is read from EmailProvider when the object is built, and setAuthInfo
 * replaces it.
 */
package im.yixin.b.qiye.network.http.trans.base;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.NetEaseEmailAuthInfo;
import im.yixin.b.qiye.network.http.policy.NetEaseEmailHttpParser;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class NetEaseEmailHttpTrans extends HttpTrans {

    private NetEaseEmailAuthInfo authInfo;

    public NetEaseEmailHttpTrans(int what, int action) {
        super(what, action);
        // Read once at construction; a request uses this stored value unless setAuthInfo replaces
        // it.
        setAuthInfo(EmailProvider.getAuthInfo());
    }

    @Override
    public int getCmd() {
        // The command number is the action code given to the constructor, so the background record
        // built in HttpTrans gets the action.
        return getAction();
    }

    public NetEaseEmailAuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(NetEaseEmailAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * 邮箱的请求是GET，形如：{domain}/mail4app/s?sid=xxxx&func=mbox:{cmdName}&key=value
     */
    @Override
    public URL getURL() {
        // When buildEmalCmdUrl returns null, the URL constructor fails, the error is printed and
        // null is returned.
        URL url = null;
        try {
            String urlstr = buildEmalCmdUrl();
            url = new URL(urlstr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return url;
    }

    public String buildEmalCmdUrl() {
        String urlstr = null;
        // Returns null when the auth info is null or its domain, its sid or the command name is
        // empty.
        if (this.authInfo == null || TextUtils.isEmpty(this.authInfo.getDomain()) || TextUtils.isEmpty(this.authInfo.getSid()) || TextUtils.isEmpty(this.getCmdName())) {
            return null;
        }
        // For example, domain D, sid S and command name X give D +
        // "/mail4app/s?sid=S&func=mbox:X".
        urlstr = this.authInfo.getDomain() + "/mail4app/s?sid=" + authInfo.getSid() + "&func=mbox:" + getCmdName();
        if (this.getExtUrlParm() != null && this.getExtUrlParm().size() > 0) {
            // Adds "&key=value" for each extra parameter, values as given without URL encoding, in
            // HashMap iteration order.
            urlstr = urlstr + buildtUrlParm();
        }
        return urlstr;
    }

    private String buildtUrlParm() {
        String urlParm = "";
        HashMap<String, String> hash = this.getExtUrlParm();
        for (Map.Entry<String, String> entry : hash.entrySet()) {
            urlParm = urlParm + "&" + entry.getKey() + "=" + entry.getValue();
        }
        return urlParm;
    }

    /**
     * Sends encode's text as is, with no encryption; encode runs once for the null check and again
     * for the body.
     */
    public String buildRequstBody() {
        String body = null;
        if (this.encode() != null) {
            body = encode().toString();
        }
        return body;
    }

    /**
     * The reply is logged and decoded unchanged; only an empty reply throws EmptyBodyException.
     */
    public void buildResposeBody(String resBody) throws EmptyBodyException, HttpDataException {
        Logger.debug("req cmd ==" + getCmd() + ";decrpty res = " + resBody);
        if (TextUtils.isEmpty(resBody)) {
            throw new EmptyBodyException("debody is null");
        }
        decode(resBody);
    }

    /**
     * Returns null when getPropertys gives null or an empty map; otherwise it returns one header
     * per map entry.
     */
    public Headers buildHeader() {
        Headers.Builder builder = new Headers.Builder();
        HashMap<String, String> hash = getPropertys();
        if (hash != null && hash.size() > 0) {
            for (Map.Entry<String, String> entry : hash.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        return null;
    }

    public abstract String getCmdName();

    public abstract HashMap<String, String> getExtUrlParm();

    /**
     * Even this unsuffixed form parses with buildJsonToObjNoCheck, then stores the code, message
     * and body. Empty content throws HttpDataException.
     */
    protected <T> Object buildJsonToContactObj(String content, Class<T> clazz) throws HttpDataException {
        if (TextUtils.isEmpty(content)) {
            throw new HttpDataException("result is null");
        }
        BaseResult res = NetEaseEmailHttpParser.buildJsonToObjNoCheck(content, clazz, null);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return content;
    }

    /**
     * Same as the form above, with key naming the reply member parsed into clazz.
     */
    protected <T> Object buildJsonToContactObj(String content, Class<T> clazz, String key) throws HttpDataException {
        if (TextUtils.isEmpty(content)) {
            throw new HttpDataException("result is null");
        }
        BaseResult res = NetEaseEmailHttpParser.buildJsonToObjNoCheck(content, clazz, key);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return content;
    }

}
