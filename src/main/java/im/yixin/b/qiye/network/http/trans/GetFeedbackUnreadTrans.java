/*
 * Serializes a GetFeedbackUnreadReqInfo to JSON for the request body and turns the response body
 * into a GetFeedbackUnreadResInfo. The constructor must store the request, because encode reads it
 * back through getReqData.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetFeedbackUnreadReqInfo;
import im.yixin.b.qiye.network.http.res.GetFeedbackUnreadResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取反馈未读
 */
public class GetFeedbackUnreadTrans extends FNHttpsTrans {

    /**
     * Every transaction class shown passes 2000 as the first base argument. The second, 2060, is
     * used by no other class here.
     */
    public GetFeedbackUnreadTrans(GetFeedbackUnreadReqInfo reqInfo) {
        super(2000, 2060);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetFeedbackUnreadResInfo.class);
    }

    @Override
    public int getCmd() {
        return 558;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
