/*
 * Sends a TSGetCommentListReqInfo as JSON and parses the reply into TSGetCommentListResInfo, the
 * same result type that TSGetCommentsAfterCommentIdTrans decodes into.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TSGetCommentListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetCommentListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取评论列表
 */
public class TSGetCommentListTrans extends FNHttpsTrans {

    public TSGetCommentListTrans(TSGetCommentListReqInfo reqInfo) {
        // The request goes to setReqData here and is read back by encode through getReqData.
        super(2000, 2037);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, TSGetCommentListResInfo.class);
    }

    @Override
    public int getCmd() {
        // Command code 526, returned unchanged on each call.
        return 526;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
