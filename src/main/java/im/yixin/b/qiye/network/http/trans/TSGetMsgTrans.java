/*
 * Sends a TSGetMsgReqInfo as JSON and parses the reply into TSGetMsgResInfo through the inherited
 * buildJsonToContactObj.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TSGetMsgReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetMsgResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取动态消息
 */
public class TSGetMsgTrans extends FNHttpsTrans {

    public TSGetMsgTrans(TSGetMsgReqInfo reqInfo) {
        // The base-class code 2042 falls between 2041 (TSSetTimeTrans) and 2043 (TSDelMsgTrans).
        super(2000, 2042);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // A parse failure propagates as HttpDataException.
        return buildJsonToContactObj(strResBody, TSGetMsgResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 531, returned unchanged on each call.
        return 531;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
