/*
 * Sends a SetTaskAlarmReqInfo as JSON and decodes the reply into NoResInfo. The constructor stores
 * the request, encode serializes it with FNHttpsParser, and decode uses only the body.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 设置任务提醒
 */
public class SetTaskAlarmTrans extends FNHttpsTrans {

    public SetTaskAlarmTrans(SetTaskAlarmReqInfo reqInfo) {
        super(2000, 2137);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    /**
     * 627 is not shared with SetTaskLabelsTrans's 632, SetTaskMsgReadTrans's 634 or any other
     * class shown.
     */
    @Override
    public int getCmd() {
        return 627;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
