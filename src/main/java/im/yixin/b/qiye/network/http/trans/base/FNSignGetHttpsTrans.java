/*
 * Signed GET requests to an address given through setAddrUrl. getURL appends a per-instance unique
 * id and the JSON request text to that address, then signs it with FNUrlUtil. The reply is
 * decrypted with the unique id instead of the request header. Because the id is fixed when the
 * object is built, the URL and the reply decryption of one instance use the same value.
 */
package im.yixin.b.qiye.network.http.trans.base;

import android.text.TextUtils;

import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.webview.FNUrlUtil;
import im.yixin.b.qiye.network.http.policy.FNHttpsHeader;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 需要验签
 *
 */
public abstract class FNSignGetHttpsTrans extends FNHttpsTrans {

    private static final long serialVersionUID = 2954830272827529585L;
    /**
     * Generated once per instance by FNHttpsHeader.getGUid and used both in the URL and for reply
     * decryption.
     */
    private String unique = FNHttpsHeader.getGUid();
    private String addrUrl;

    public String getAddrUrl() {
        return addrUrl;
    }

    public void setAddrUrl(String addrUrl) {
        this.addrUrl = addrUrl;
    }

    public FNSignGetHttpsTrans(int what, int action) {
        super(what, action);
    }

    /**
     * An empty address logs and returns null. An address that FNUrlUtil.isFnWebAPP rejects is used
     * as given, unsigned. An accepted one gets "?unique=" (or "&unique=" if it already has a
     * query), then the request text directly after, then a signature.
     */
    @Override
    public URL getURL() {
        URL url = null;

        StringBuilder sb = new StringBuilder();
        String urlstr = getAddrUrl();
        if (TextUtils.isEmpty(urlstr)) {
            Logger.info("FNSignGetHttpsTrans::sign url == null");
        } else {
            if (FNUrlUtil.isFnWebAPP(urlstr)) {
                sb.append(urlstr);
                if (urlstr.contains("?")) {
                    sb.append('&');
                } else {
                    sb.append('?');
                }
                sb.append("unique=" + this.unique);

                if (this.getReqData() != null) {
                    // The request text is appended straight after the unique value with no
                    // separator; buildRequstBody runs encode for the check and again for the
                    // append.
                    if (buildRequstBody() != null) {
                        sb.append(buildRequstBody());
                    }
                }

                urlstr = buildSignUrl(sb.toString());
            }


            Logger.info("FNSignGetHttpsTrans::sign url ==" + urlstr);
            try {
                url = new URL(urlstr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }
        }

        return url;
    }

    @Override
    public String buildRequstBody() {
        String body = null;
        String encStr = null;
        Object objStr = encode();
        if (objStr != null) {
            encStr = objStr.toString();
        }
        body = encStr;

        return body;
    }

    @Override
    public void buildResposeBody(String resBody) throws EmptyBodyException, HttpDataException {
        // Decrypts with the unique id that was placed in the URL. An empty result throws
        // EmptyBodyException before decode.
        String body = FNHttpsPolicy.decryptBodyForUnique(this.unique, resBody);
        Logger.debug("req cmd ==" + getCmd() + ";decrpty res = " + body);
        if (TextUtils.isEmpty(body)) {
            throw new EmptyBodyException("debody is null");
        }
        decode(body);
    }

    /**
     * Protected hook, so a subclass can change how the finished URL is signed.
     */
    protected String buildSignUrl(String url) {
        return FNUrlUtil.wrapUrlWithSignature(url);
    }
}
