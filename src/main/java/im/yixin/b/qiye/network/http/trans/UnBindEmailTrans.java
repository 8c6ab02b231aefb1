/*
 * Sends an UnBindEmailReqInfo as JSON and parses the reply into NoResInfo, so the caller receives
 * no typed result data.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.UnBindEmailReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 解绑邮箱
 */
public class UnBindEmailTrans extends FNHttpsTrans {

    public UnBindEmailTrans(UnBindEmailReqInfo reqInfo) {
        super(2000, 2051);
        // The request must be stored before encode runs, because encode reads it through
        // getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // A parse failure surfaces as HttpDataException.
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 539, returned unchanged on each call.
        return 539;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
