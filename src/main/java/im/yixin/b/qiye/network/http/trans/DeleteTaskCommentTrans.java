/*
 * Issues command 630 with a DeleteTaskCommentReqInfo as the JSON request and treats the reply as
 * NoResInfo. It has the same shape as FetchTaskCommentTrans (628) and differs only in the request
 * type and the decoded class.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.DeleteTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 删除任务评论
 */
public class DeleteTaskCommentTrans extends FNHttpsTrans {

    public DeleteTaskCommentTrans(DeleteTaskCommentReqInfo reqInfo) {
        super(2000, 2142);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Only a NoResInfo is built, so the delete returns no comment data.
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 630;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
