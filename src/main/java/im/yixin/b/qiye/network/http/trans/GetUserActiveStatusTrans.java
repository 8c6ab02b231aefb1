/*
 * Sends a GetUserActiveStatusReqInfo encoded as JSON and maps the reply onto
 * UserActiveStatusResInfo. The response type's name lacks the Get prefix its request type has, so
 * find it through this decode call.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetUserActiveStatusReqInfo;
import im.yixin.b.qiye.network.http.res.UserActiveStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取用户激活状态
 */
public class GetUserActiveStatusTrans extends FNHttpsTrans {

    public GetUserActiveStatusTrans(GetUserActiveStatusReqInfo reqInfo) {
        super(2000, 2126);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, UserActiveStatusResInfo.class);
    }

    @Override
    public int getCmd() {
        // 108 is not returned by any other class shown; each class here has its own command
        // number.
        return 108;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
