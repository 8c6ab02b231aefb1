/*
 * Sends a TelHistoryReqInfo as JSON and parses the reply into TelHistoryResInfo, a result type
 * separate from the TelConListResInfo used for the conference list.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TelHistoryReqInfo;
import im.yixin.b.qiye.network.http.res.TelHistoryResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取历史会议
 */
public class TelHistoryTrans extends FNHttpsTrans {

    public TelHistoryTrans(TelHistoryReqInfo reqInfo) {
        super(2000, 2057);
        // The request passed here is what encode later serializes.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // HttpDataException from the inherited parser reaches the caller.
        return buildJsonToContactObj(strResBody, TelHistoryResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 552, returned unchanged on each call.
        return 552;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
