/*
 * Wraps command 980. The ElearningSignReqInfo given at construction is turned into JSON by encode,
 * decode parses the reply into NoResInfo, and getPropertys supplies no extra properties.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.ElearningSignReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 课程签到
 */
public class ElearningSignTrans extends FNHttpsTrans {

    public ElearningSignTrans(ElearningSignReqInfo reqInfo) {
        super(2000, 2146);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // decode does not catch them, so parsing errors reach the caller as HttpDataException.
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 980;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
