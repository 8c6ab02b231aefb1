/*
 * Checks a user. The ValidUserReqInfo given to the constructor is kept as request data, encode
 * turns it into JSON, and decode reads the reply body into ValidUserResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.ValidUserReqInfo;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 校验用户
 */
public class ValidUserTrans extends FNHttpsTrans {

    public ValidUserTrans(ValidUserReqInfo reqInfo) {
        super(2000, 2002);
        // The request must be stored here because encode reads it back through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, ValidUserResInfo.class);
    }

    @Override
    public int getCmd() {
        // A fixed command code, with no headers added below.
        return 100;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
