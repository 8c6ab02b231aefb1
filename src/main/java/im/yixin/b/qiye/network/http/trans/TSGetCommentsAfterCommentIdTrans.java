/*
 * Works the same way as TSGetCommentListTrans but with its own request type: the request is stored
 * at construction, serialized to JSON in encode, and the reply is decoded into the shared
 * TSGetCommentListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TSGetCommentsAfterCommentIdReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetCommentListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取某条评论之后的评论
 */
public class TSGetCommentsAfterCommentIdTrans extends FNHttpsTrans {

    public TSGetCommentsAfterCommentIdTrans(TSGetCommentsAfterCommentIdReqInfo reqInfo) {
        // The second base-class code, 2047, is unique among these transaction classes.
        super(2000, 2047);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Because this result class is shared, a change to TSGetCommentListResInfo affects both
        // comment-list transactions.
        return buildJsonToContactObj(strResBody, TSGetCommentListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 536;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
