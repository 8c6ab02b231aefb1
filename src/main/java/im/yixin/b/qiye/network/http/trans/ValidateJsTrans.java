/*
 * Checks a JS interface call. The ValidateJsReqInfo passed in is kept as request data and sent as
 * JSON. Unlike the other transactions, the reply is not mapped to a result class.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.ValidateJsReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 校验js接口
 */
public class ValidateJsTrans extends FNHttpsTrans {

    public ValidateJsTrans(ValidateJsReqInfo reqInfo) {
        super(2000, 2030);
        // encode reads this stored request back, so it must be set before the request is sent.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The raw "result" text is kept as the result data.
        return buildJsonToString(strResBody);
    }

    @Override
    public int getCmd() {
        // A fixed command code for this check.
        return 902;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
