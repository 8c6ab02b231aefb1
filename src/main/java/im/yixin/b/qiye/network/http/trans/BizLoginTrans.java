/*
 * Sends a BizLoginReqInfo as JSON and decodes the reply into a BizLoginResInfo, following the same
 * encode and decode pattern as the other transactions.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.BizLoginReqInfo;
import im.yixin.b.qiye.network.http.res.BizLoginResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 业务登录
 */
public class BizLoginTrans extends FNHttpsTrans {

    /**
     * The request is stored before any encode call because encode builds the body solely from
     * getReqData.
     */
    public BizLoginTrans(BizLoginReqInfo reqInfo) {
        super(2000, 2027);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, BizLoginResInfo.class);
    }

    @Override
    public int getCmd() {
        return 107;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
