/*
 * Sends an UrgeReqInfo as JSON and parses the reply into UrgeResInfo, overriding only the encode,
 * decode, command and property hooks of FNHttpsTrans.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.UrgeReqInfo;
import im.yixin.b.qiye.network.http.res.UrgeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 查询催办状态
 */
public class UrgeQueryTrans extends FNHttpsTrans {

    public UrgeQueryTrans(UrgeReqInfo reqInfo) {
        super(2000, 2117);
        // The request has to be stored here for encode to find it.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // A parse failure reaches the caller as HttpDataException.
        return buildJsonToContactObj(strResBody, UrgeResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 439, returned unchanged on each call.
        return 439;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
