/*
 * Sends a FetchTaskCommentReqInfo under command 628 and parses the reply into
 * FetchTaskCommentResInfo. DeleteTaskCommentTrans (630) uses the same layout but decodes only
 * NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.FetchTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.res.FetchTaskCommentResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取任务评论
 */
public class FetchTaskCommentTrans extends FNHttpsTrans {

    public FetchTaskCommentTrans(FetchTaskCommentReqInfo reqInfo) {
        super(2000, 2140);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The caller must cast the Object result to FetchTaskCommentResInfo.
        return buildJsonToContactObj(strResBody, FetchTaskCommentResInfo.class);
    }

    @Override
    public int getCmd() {
        return 628;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
