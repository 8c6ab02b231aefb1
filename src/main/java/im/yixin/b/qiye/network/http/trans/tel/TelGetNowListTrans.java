/*
 * Fetches the list of instant meetings. The TelGetNowListReqInfo given to the constructor is
 * stored, serialized to JSON by encode, and the reply is parsed into TelGetNowListResInfo.
 */
package im.yixin.b.qiye.network.http.trans.tel;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.tel.TelGetNowListReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取即时会议列表
 */
public class TelGetNowListTrans extends FNHttpsTrans {

    public TelGetNowListTrans(TelGetNowListReqInfo reqInfo) {
        super(2000, 2091);
        // Stored request data that encode turns into JSON.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, TelGetNowListResInfo.class);
    }

    @Override
    public int getCmd() {
        // A fixed command code for the meeting list.
        return 563;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
