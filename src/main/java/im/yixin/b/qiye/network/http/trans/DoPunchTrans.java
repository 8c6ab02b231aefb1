/*
 * Performs a regular attendance punch. encode serializes the DoPunchReqInfo from the constructor.
 * decode turns the reply into a DoPunchResult, so unlike the outing punch a typed result comes
 * back. getCmd reports 772.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.DoPunchReqInfo;
import im.yixin.b.qiye.network.http.res.DoPunchResult;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 打卡
 */
public class DoPunchTrans extends FNHttpsTrans {

    public DoPunchTrans(DoPunchReqInfo clsDoPunchReqInfo) {
        super(2000, 2168);
        setReqData(clsDoPunchReqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Uses the two-argument parse with no key name, as the other single-object replies here
        // do.
        return buildJsonToContactObj(strResBody, DoPunchResult.class);
    }

    @Override
    public int getCmd() {
        return 772;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
