/*
 * Sends a TelGetDetailAndStatusReqInfo as JSON and decodes the reply into
 * TelBookConferenceResInfo, sharing its result type with TelDetailTrans but using its own request
 * type and command code.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TelGetDetailAndStatusReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取会议详情和状态
 */
public class TelGetDetailAndStatusTrans extends FNHttpsTrans {

    public TelGetDetailAndStatusTrans(TelGetDetailAndStatusReqInfo reqInfo) {
        super(2000, 2068);
        // The request stored here is the only data that encode serializes.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Parse failures propagate as HttpDataException.
        return buildJsonToContactObj(strResBody, TelBookConferenceResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 561, the highest among the conference transactions here.
        return 561;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
