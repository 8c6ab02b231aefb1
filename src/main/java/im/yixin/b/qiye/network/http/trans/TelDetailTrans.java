/*
 * Sends a TelDetailReqInfo as JSON and parses the reply into TelBookConferenceResInfo, the same
 * result type that the cancel, recent and detail-with-status transactions use.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TelDetailReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取会议详情
 */
public class TelDetailTrans extends FNHttpsTrans {

    public TelDetailTrans(TelDetailReqInfo reqInfo) {
        super(2000, 2063);
        // The request has to be stored here so that encode can read it through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // HttpDataException from parsing is not caught.
        return buildJsonToContactObj(strResBody, TelBookConferenceResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 555, returned unchanged on each call.
        return 555;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
