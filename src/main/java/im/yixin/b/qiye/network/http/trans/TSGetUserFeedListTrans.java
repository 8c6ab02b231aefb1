/*
 * Sends a TSGetUserFeedListReqInfo as JSON and decodes the reply into TSGetUserFeedListResInfo, a
 * result type separate from the TSGetFeedResInfo used by TSGetFeedTrans.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TSGetUserFeedListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetUserFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取个人动态列表
 */
public class TSGetUserFeedListTrans extends FNHttpsTrans {

    public TSGetUserFeedListTrans(TSGetUserFeedListReqInfo reqInfo) {
        // The request passed in here is the only input that encode serializes.
        super(2000, 2045);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Parse errors come out as HttpDataException and are left to the caller.
        return buildJsonToContactObj(strResBody, TSGetUserFeedListResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 534, returned unchanged on each call.
        return 534;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
