/*
 * Base for requests to the app's own HTTPS service. buildRequstBody turns encode's text into an
 * encrypted body using the per-instance header and then rebuilds that header from the encrypted
 * text. buildResposeBody decrypts the reply with the same header and hands the plain text to the
 * subclass decode. The decode helpers store the code, message and body on HttpTrans. getURL asks
 * FNHttpsPolicy for the address belonging to getCmd.
 */
package im.yixin.b.qiye.network.http.trans.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsHeader;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class FNHttpsTrans extends HttpTrans {

    private boolean isTest = false;//测试接口
    /**
     * Per-instance header shared by encryption and decryption, so setReqHeader between the request
     * and the reply changes what decryption uses.
     */
    private FNHttpsHeader reqHeader = new FNHttpsHeader();// 请求信息

    public FNHttpsTrans(int what, int action) {
        super(what, action);
    }

    /**
     * Uses the header's time and falls back to the current clock only when the header has been set
     * to null.
     */
    public long getTime() {
        long time = System.currentTimeMillis();
        if (this.reqHeader != null) {
            time = this.reqHeader.getTime();
        }
        return time;
    }

    public String buildRequstBody() {
        String body = null;
        String encStr = null;
        Object objStr = encode();
        if (objStr != null) {
            encStr = objStr.toString();
        }
        // The encode text passes through checkEmptyBody before encryption, so a null or empty
        // encode result still goes through the policy.
        body = FNHttpsPolicy.checkEmptyBody(encStr);
        String enBody = FNHttpsPolicy.encryptBody(body, this.reqHeader);
        // Logs the body before encryption, not enBody.
        Logger.debug("req cmd ==" + getCmd() + ";req enc str =" + body);
        // Must follow encryption, because the header is rebuilt from the encrypted body.
        this.reqHeader.rebuild(enBody);

        return enBody;
    }

    /**
     * Decrypts with reqHeader. An empty result throws EmptyBodyException before decode runs, so
     * decode only ever sees non-empty text here.
     */
    public void buildResposeBody(String resBody) throws EmptyBodyException, HttpDataException {
        long time = System.currentTimeMillis();
        String body = FNHttpsPolicy.decryptBody(resBody, this.reqHeader);
        Logger.debug("req cmd ==" + getCmd() + ";decrpty res = " + body);
        if (TextUtils.isEmpty(body)) {
            throw new EmptyBodyException("debody is null");
        }
        long time2 = System.currentTimeMillis();
        decode(body);
    }

    /**
     * Skips decryption and passes the raw reply to decode, applying only the empty check.
     */
    public void buildResposeBodyDebug(String resBody) throws EmptyBodyException, HttpDataException {
        if (TextUtils.isEmpty(resBody)) {
            throw new EmptyBodyException("debody is null");
        }
        decode(resBody);
    }

    public FNHttpsHeader getReqHeader() {
        return reqHeader;
    }

    public void setReqHeader(FNHttpsHeader reqHeader) {
        this.reqHeader = reqHeader;
    }

    /**
     * A malformed URL is printed and any other Throwable is swallowed; both cases return null.
     */
    @Override
    public URL getURL() {
        URL url = null;
        String urlStr = FNHttpsPolicy.buildUrl(getCmd());
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return url;
    }

    /**
     * Stores the "result" member as a string rather than an object. The code and msg members go to
     * resCode and resMsg. The content must be a JSON object, since the parse result is cast to
     * JSONObject.
     */
    protected <T> Object buildJsonToString(String content) throws HttpDataException {
        if (TextUtils.isEmpty(content)) {
            throw new HttpDataException("result is null");
        }

        JSONObject resObj = (JSONObject) JSON.parse(content);
        int code = resObj.getInteger("code");
        setResCode(code);
        String msg = resObj.getString("msg");
        setResMsg(msg);
        String bodyStr = resObj.getString("result");
        setResData(bodyStr);
        return content;
    }

    /**
     * The two-argument form passes a null key, which leaves the choice of sub-entry to
     * FNHttpsParser. Empty content throws HttpDataException.
     */
    protected <T> Object buildJsonToContactObj(String content, Class<T> clazz) throws HttpDataException {
        if (TextUtils.isEmpty(content)) {
            throw new HttpDataException("result is null");
        }
        BaseResult res = FNHttpsParser.buildJsonToObj(content, clazz, null);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return content;
    }

    /**
     * The key names the reply member parsed into clazz; TSGetFeedListTrans, for example, passes
     * "feeds".
     */
    protected <T> Object buildJsonToContactObj(String content, Class<T> clazz, String key) throws HttpDataException {
        if (TextUtils.isEmpty(content)) {
            throw new HttpDataException("result is null");
        }
        BaseResult res = FNHttpsParser.buildJsonToObj(content, clazz, key);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return content;
    }

    /**
     * Same as buildJsonToContactObj, but parses with buildJsonToObjNoCheck. Empty content still
     * throws HttpDataException.
     */
    protected <T> Object buildJsonToContactObjNoCheck(String content, Class<T> clazz) throws HttpDataException {
        if (TextUtils.isEmpty(content)) {
            throw new HttpDataException("result is null");
        }
        BaseResult res = FNHttpsParser.buildJsonToObjNoCheck(content, clazz, null);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return content;
    }

    /**
     * No-check parse with a named member key. The stored code, message and body follow the same
     * order as the checked form.
     */
    protected <T> Object buildJsonToContactObjNoCheck(String content, Class<T> clazz, String key) throws HttpDataException {
        if (TextUtils.isEmpty(content)) {
            throw new HttpDataException("result is null");
        }
        BaseResult res = FNHttpsParser.buildJsonToObjNoCheck(content, clazz, key);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return content;
    }

}
