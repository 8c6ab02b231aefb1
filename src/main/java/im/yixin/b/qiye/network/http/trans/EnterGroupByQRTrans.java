/*
 * Joins a group through a scanned QR code, posting to a URL supplied by the caller instead of a
 * fixed endpoint. getURL turns the stored string into a URL. buildResposeBody rejects an empty
 * body and then hands it to decode, which parses the JSON itself with fastjson. decode stores the
 * code, message and body on the trans through setResCode, setResMsg and setResData, and returns
 * the raw body string rather than a parsed object. getCmd reports 706.
 */
package im.yixin.b.qiye.network.http.trans;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.exception.EmptyBodyException;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.EnterGroupByQRReqInfo;
import im.yixin.b.qiye.network.http.res.EnterGroupByQRResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * 扫描二维码加入群
 */
public class EnterGroupByQRTrans extends FNHttpsTrans {

    /**
     * Target address given to the constructor; it is kept as text and parsed only in getURL.
     */
    private String url;

    public EnterGroupByQRTrans(EnterGroupByQRReqInfo clsAddGroupReqInfo, String url) {
        super(2000, 2023);
        setReqData(clsAddGroupReqInfo);
        this.url = url;
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public void buildResposeBody(String strResBody) throws EmptyBodyException, HttpDataException {
        // TextUtils.isEmpty treats both null and "" as empty, so either one raises
        // EmptyBodyException before decode runs.
        if (TextUtils.isEmpty(strResBody)) {
            throw new EmptyBodyException("resbody is null");
        }
        decode(strResBody);
    }

    @Override
    public URL getURL() {
        // A malformed string is reported through printStackTrace and leaves null as the return
        // value.
        URL url = null;
        try {
            url = new URL(this.url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        BaseResult<EnterGroupByQRResInfo> resInfo = new BaseResult<>();
        try {
            // Once this line succeeds, setResData always receives an object, even when the code is
            // not 200 or 450 or "result" is absent.
            resInfo.setBody(EnterGroupByQRResInfo.class.newInstance());
            JSONObject obj = (JSONObject) JSON.parse(strResBody);
            resInfo.setCode(obj.getInteger("code"));
            resInfo.setMsg(obj.getString("msg"));
            Object m = obj.get("result");
            // 200 成功，450 时同样带回群信息
            if (resInfo.getCode() == 200 || resInfo.getCode() == 450) {
                // For code 200 or 450, the "result" value is re-serialized with toString and
                // parsed into EnterGroupByQRResInfo; for any other code, say 403, the empty
                // instance stays.
                if (m != null) {
                    resInfo.setBody(JSON.parseObject(m.toString(), EnterGroupByQRResInfo.class));
                    resInfo.setCode(resInfo.getCode());
                }
            }
            setResCode(resInfo.getCode());
            setResMsg(resInfo.getMsg());
            setResData((Serializable) resInfo.getBody());

            return strResBody;
        } catch (Exception e) {
            // On any exception, such as a body that is not a JSON object failing the cast, the
            // code becomes -1 while the message and body keep whatever was set before the failure.
            Logger.log("EnterGroupByQRTrans::buildJsonToObject error!==" + e.getMessage());
            resInfo.setCode(-1);
            setResCode(resInfo.getCode());
            setResMsg(resInfo.getMsg());
            setResData((Serializable) resInfo.getBody());
        } finally {
            // The finally block returns the raw body, so decode hands back strResBody on both the
            // success and failure paths and does not rethrow.
            return strResBody;
        }
    }

    @Override
    public int getCmd() {
        return 706;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
