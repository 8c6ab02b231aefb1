/*
 * Sends a TelIdReqInfo as JSON and decodes the reply into TelBookConferenceResInfo, the result
 * type also used by TelConferenceTrans, TelDetailTrans and TelGetDetailAndStatusTrans.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TelIdReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 取消会议
 */
public class TelCancelTrans extends FNHttpsTrans {

    public TelCancelTrans(TelIdReqInfo reqInfo) {
        super(2000, 2069);
        // The request stored here is serialized later by encode.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Because four transactions share this result class, changing TelBookConferenceResInfo
        // affects every one of them.
        return buildJsonToContactObj(strResBody, TelBookConferenceResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 556, returned unchanged on each call.
        return 556;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
