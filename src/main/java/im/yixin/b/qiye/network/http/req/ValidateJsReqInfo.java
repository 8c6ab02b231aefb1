/*
 * Serializable bean holding a url, an app key, a nonce, a timestamp and a signature, all as
 * Strings.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class ValidateJsReqInfo implements Serializable {

    private String url;
    private String appKey;
    private String nonce;
    /**
     * Held as a String, so the timestamp is passed on unparsed.
     */
    private String timestamp;
    /**
     * The signature is only stored; nothing here computes it or checks it against the other
     * fields.
     */
    private String signature;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
