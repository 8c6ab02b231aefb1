/*
 * Sends a TSPutCommentReqInfo as JSON and parses the reply into TSPutCommentResInfo; unlike the
 * other put transactions, its reply has its own result type instead of NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TSPutCommentReqInfo;
import im.yixin.b.qiye.network.http.res.TSPutCommentResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 发表评论
 */
public class TSPutCommentTrans extends FNHttpsTrans {

    public TSPutCommentTrans(TSPutCommentReqInfo reqInfo) {
        super(2000, 2035);
        // The request has to be stored here for encode to find it through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Parse failures propagate as HttpDataException.
        return buildJsonToContactObj(strResBody, TSPutCommentResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 524, returned unchanged on each call.
        return 524;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
