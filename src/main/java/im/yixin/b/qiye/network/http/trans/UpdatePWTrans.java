/*
 * Sends an UpdatePWReqInfo as JSON and parses the reply into UpdatePWResInfo, the same result type
 * that ValidPWForSettingTrans decodes into.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.UpdatePWReqInfo;
import im.yixin.b.qiye.network.http.res.UpdatePWResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 修改密码
 */
public class UpdatePWTrans extends FNHttpsTrans {

    public UpdatePWTrans(UpdatePWReqInfo reqInfo) {
        super(2000, 2012);
        // The request stored here is read back by encode through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // A parse failure propagates as HttpDataException.
        return buildJsonToContactObj(strResBody, UpdatePWResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 403, returned unchanged on each call.
        return 403;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
