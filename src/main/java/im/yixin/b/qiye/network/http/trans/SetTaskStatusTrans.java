/*
 * Sends one HTTPS transaction: the constructor stores a SetTaskStatusReqInfo, encode turns it into
 * JSON, and decode parses the reply into NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 设置任务状态
 */
public class SetTaskStatusTrans extends FNHttpsTrans {

    public SetTaskStatusTrans(SetTaskStatusReqInfo reqInfo) {
        // Passes two fixed codes to FNHttpsTrans; the second, 2138, is not used by any other
        // transaction class in this package listing.
        super(2000, 2138);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 631, returned unchanged on each call.
        return 631;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
