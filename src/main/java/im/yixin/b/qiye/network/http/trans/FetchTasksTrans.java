/*
 * Sends a FetchTasksReqInfo as JSON under command 620, the lowest of the task commands here. The
 * reply is decoded into FetchTasksResInfo rather than the single Task that ChangeTasksTrans
 * returns.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.FetchTasksReqInfo;
import im.yixin.b.qiye.network.http.res.FetchTasksResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取任务列表
 */
public class FetchTasksTrans extends FNHttpsTrans {

    public FetchTasksTrans(FetchTasksReqInfo reqInfo) {
        super(2000, 2131);
        // Stored here and read back by encode through getReqData.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, FetchTasksResInfo.class);
    }

    @Override
    public int getCmd() {
        return 620;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
