/*
 * Sends a TSGetFeedReqInfo as JSON and decodes the reply into TSGetFeedResInfo; the constructor
 * must store the request before encode can serialize it.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TSGetFeedReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetFeedResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取动态
 */
public class TSGetFeedTrans extends FNHttpsTrans {

    public TSGetFeedTrans(TSGetFeedReqInfo reqInfo) {
        super(2000, 2033);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // A failed parse surfaces as HttpDataException, which this method passes on without
        // catching.
        return buildJsonToContactObj(strResBody, TSGetFeedResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 522, returned unchanged on each call.
        return 522;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null rather than an empty map, so any caller of getPropertys has to handle null.
        return null;
    }
}
